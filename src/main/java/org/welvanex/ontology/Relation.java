/*
 * Declares a relation: links to super- and sub-relations, parameters addressed by byte position,
 * and the relation instances of it. Parameters are made with createParameter and removed either by
 * object or by position; listParameters is ordered by position.
 */
package org.welvanex.ontology;

import java.util.List;
import java.util.Set;

import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;

public interface Relation extends OntologyElement {

    Set listSuperRelations() throws SynchronisationException;

    void addSuperRelation(Relation superRelation) throws SynchronisationException, InvalidModelException;

    void removeSuperRelation(Relation superRelation) throws SynchronisationException, InvalidModelException;

    Set listSubRelations() throws SynchronisationException;

    void addSubRelation(Relation subRelation) throws SynchronisationException, InvalidModelException;

    void removeSubRelation(Relation subRelation) throws SynchronisationException, InvalidModelException;

    /**
     * @return the parameters by position; a position never created holds null
     */
    List listParameters() throws SynchronisationException;

    /**
     * Reads the parameter at a position; RelationInstance uses the same byte positions for its
     * parameter values.
     */
    Parameter getParameter(byte pos) throws SynchronisationException;

    /**
     * @return the parameter at that position, created where there is none
     */
    Parameter createParameter(byte pos) throws SynchronisationException, InvalidModelException;

    void removeParameter(Parameter parameter) throws SynchronisationException, InvalidModelException;

    /**
     * Removes by position rather than by the Parameter object, using the same addressing as
     * getParameter.
     */
    void removeParameter(byte pos) throws SynchronisationException, InvalidModelException;

    Set listRelationInstances() throws SynchronisationException;

    void addRelationInstance(RelationInstance instance) throws SynchronisationException, InvalidModelException;

    void removeRelationInstance(RelationInstance instance) throws SynchronisationException, InvalidModelException;
}
