/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package org.wsmo.common;

/**
 * An IRI identifier; toString() is its full text. Two IRIs are equal when their texts are.
 */
public interface IRI extends Identifier {
}
