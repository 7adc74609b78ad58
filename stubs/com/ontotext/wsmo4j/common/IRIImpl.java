/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.common;

import org.wsmo.common.IRI;

/**
 * An IRI kept as its text. Equal to any IRI (of any class) with the same text.
 */
public class IRIImpl implements IRI {

    private final String text;

    public IRIImpl(String text) {
        this.text = text;
    }

    public boolean equals(Object o) {
        return o instanceof IRI && text.equals(o.toString());
    }

    public int hashCode() {
        return text.hashCode();
    }

    public String toString() {
        return text;
    }
}
