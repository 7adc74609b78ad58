package org.welvanex.ontology;

/**
 * A value of an attribute, a relation parameter or a non-functional property.
 */
public interface Value {
}
