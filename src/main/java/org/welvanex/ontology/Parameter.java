package org.welvanex.ontology;

import java.util.Set;

import org.wsmo.common.exception.SynchronisationException;

/**
 * A parameter of a relation. Constraining is ofType, not constraining impliesType.
 */
public interface Parameter {

    /**
     * A parameter has no identifier of its own; ChangeLog names it by its relation and position.
     */
    Relation getRelation() throws SynchronisationException;

    boolean isConstraining();

    void setConstraining(boolean constraining);

    Set listTypes();

    void addType(Type type);

    void removeType(Type type);
}
