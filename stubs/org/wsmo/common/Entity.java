/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package org.wsmo.common;

import java.util.Map;
import java.util.Set;

import org.welvanex.ontology.Value;
import org.wsmo.common.exception.InvalidModelException;

/**
 * Something with an identifier and non-functional properties (name to set of values).
 */
public interface Entity {

    Identifier getIdentifier();

    /**
     * @return Map&lt;IRI,Set&lt;Object&gt;&gt; of the properties
     */
    Map listNFPValues();

    /**
     * @return the values of one property, empty when it has none
     */
    Set listNFPValues(IRI name);

    void addNFPValue(IRI name, Value value) throws InvalidModelException;

    void addNFPValue(IRI name, Identifier value) throws InvalidModelException;

    void removeNFP(IRI name);
}
