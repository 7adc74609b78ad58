/*
 * Declares one tuple of a relation: the relation it belongs to, which setRelation can change, and
 * a value for each parameter, read and set by the byte positions the relation uses.
 */
package org.welvanex.ontology;

import java.util.List;

import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;

public interface RelationInstance extends OntologyElement {

    Relation getRelation() throws SynchronisationException;

    void setRelation(Relation relation) throws SynchronisationException, InvalidModelException;

    /**
     * @return one value per parameter of the relation, null where none is set
     */
    List listParameterValues() throws SynchronisationException;

    Value getParameterValue(byte pos) throws SynchronisationException;

    void setParameterValue(byte pos, Value value) throws SynchronisationException, InvalidModelException;
}
