package org.welvanex.ontology;

/**
 * A variable of a logical expression.
 */
public interface Variable {
}
