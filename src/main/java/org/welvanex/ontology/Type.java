package org.welvanex.ontology;

/**
 * A range of an attribute or a relation parameter: a concept or a data type.
 */
public interface Type {
}
