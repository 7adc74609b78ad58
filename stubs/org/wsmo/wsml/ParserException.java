/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package org.wsmo.wsml;

/**
 * WSML text that cannot be read; the message names the line.
 */
public class ParserException extends Exception {

    public ParserException(String message) {
        super(message);
    }
}
