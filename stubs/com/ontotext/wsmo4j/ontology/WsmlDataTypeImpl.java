/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.ontology;

import org.welvanex.ontology.WsmlDataType;
import org.wsmo.common.IRI;

/**
 * A WSML data type, e.g. http://www.wsmo.org/wsml/wsml-syntax#string; equal by IRI.
 */
public class WsmlDataTypeImpl implements WsmlDataType {

    public static final String WSML_NS = "http://www.wsmo.org/wsml/wsml-syntax#";

    private final IRI iri;

    public WsmlDataTypeImpl(IRI iri) {
        this.iri = iri;
    }

    public IRI getIRI() {
        return iri;
    }

    public boolean equals(Object o) {
        return o instanceof WsmlDataType && iri.equals(((WsmlDataType) o).getIRI());
    }

    public int hashCode() {
        return iri.hashCode();
    }

    public String toString() {
        return iri.toString();
    }
}
