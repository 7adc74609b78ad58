/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package org.wsmo.common;

public interface Namespace {

    /**
     * null for the default namespace
     */
    String getPrefix();

    IRI getIRI();
}
