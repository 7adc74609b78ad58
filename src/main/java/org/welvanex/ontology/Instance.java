/*
 * Declares an instance: the concepts it belongs to and its attribute values, held per attribute
 * Identifier and read either as a whole map or for one attribute. It is itself a Value, so it can
 * be another instance's attribute value or a relation parameter's value.
 */
package org.welvanex.ontology;

import java.util.Map;
import java.util.Set;

import org.wsmo.common.Identifier;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;

public interface Instance extends OntologyElement, Value {

    Set listConcepts() throws SynchronisationException;

    void addConcept(Concept concept) throws SynchronisationException, InvalidModelException;

    void removeConcept(Concept concept) throws SynchronisationException, InvalidModelException;

    /**
     * @return Map&lt;Identifier,Set&lt;Value&gt;&gt;: the values keyed by their attribute's identifier
     */
    Map listAttributeValues() throws SynchronisationException;

    /**
     * @return the values of that attribute, empty when it has none
     */
    Set listAttributeValues(Identifier attribute) throws SynchronisationException;

    /**
     * Addresses the attribute by Identifier, the same key the map uses.
     */
    void addAttributeValue(Identifier attribute, Value value) throws SynchronisationException, InvalidModelException;

    void removeAttributeValue(Identifier attribute, Value value) throws SynchronisationException, InvalidModelException;
}
