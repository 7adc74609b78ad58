/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package org.wsmo.common;

/**
 * An anonymous identifier (_# in WSML); each one is equal only to itself.
 */
public interface UnnumberedAnonymousID extends Identifier {
}
