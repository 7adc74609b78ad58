/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package org.wsmo.common.exception;

public class InvalidModelException extends Exception {

    public InvalidModelException(String message) {
        super(message);
    }
}
