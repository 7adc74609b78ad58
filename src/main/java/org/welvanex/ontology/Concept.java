/*
 * Declares a concept: links to super- and sub-concepts, attributes made by IRI through
 * createAttribute and removed by object, and the instances it holds. It is also a Type, so it can
 * stand as the range of an attribute or of a relation parameter.
 */
package org.welvanex.ontology;

import java.util.Set;

import org.wsmo.common.IRI;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;

public interface Concept extends OntologyElement, Type {

    /**
     * Each read here may throw SynchronisationException, and each change may also throw
     * InvalidModelException.
     */
    Set listSuperConcepts() throws SynchronisationException;

    void addSuperConcept(Concept superConcept) throws SynchronisationException, InvalidModelException;

    void removeSuperConcept(Concept superConcept) throws SynchronisationException, InvalidModelException;

    Set listSubConcepts() throws SynchronisationException;

    void addSubConcept(Concept subConcept) throws SynchronisationException, InvalidModelException;

    void removeSubConcept(Concept subConcept) throws SynchronisationException, InvalidModelException;

    /**
     * @return the concept's attribute of that IRI, created where there is none
     */
    Attribute createAttribute(IRI id) throws SynchronisationException, InvalidModelException;

    void removeAttribute(Attribute attribute) throws SynchronisationException, InvalidModelException;

    Set listAttributes() throws SynchronisationException;

    Set listInstances() throws SynchronisationException;

    void addInstance(Instance instance) throws SynchronisationException, InvalidModelException;

    void removeInstance(Instance instance) throws SynchronisationException, InvalidModelException;
}
