/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.common;

import java.util.Objects;

import org.wsmo.common.IRI;
import org.wsmo.common.Namespace;

/**
 * A prefix (null for the default namespace) and its IRI; equal by both.
 */
public class NamespaceImpl implements Namespace {

    private final String prefix;
    private final IRI iri;

    public NamespaceImpl(String prefix, IRI iri) {
        this.prefix = prefix;
        this.iri = iri;
    }

    public String getPrefix() {
        return prefix;
    }

    public IRI getIRI() {
        return iri;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Namespace))
            return false;
        Namespace ns = (Namespace) o;
        return Objects.equals(prefix, ns.getPrefix()) && Objects.equals(iri, ns.getIRI());
    }

    public int hashCode() {
        return Objects.hash(new Object[] { prefix, iri });
    }

    public String toString() {
        return prefix + " " + iri;
    }
}
