/*
 * Declares what an attribute exposes: the concept that owns it, whether its types constrain values
 * or only imply them, its minimum and maximum cardinality, its set of types, the reflexive,
 * symmetric and transitive flags, and an inverse named by identifier.
 */
package org.welvanex.ontology;

import java.util.Set;

import org.wsmo.common.Entity;
import org.wsmo.common.Identifier;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;

/**
 * An attribute of a concept. Constraining is ofType, not constraining impliesType.
 */
public interface Attribute extends Entity {

    Concept getConcept() throws SynchronisationException;

    boolean isConstraining();

    void setConstraining(boolean constraining);

    int getMinCardinality();

    void setMinCardinality(int min);

    int getMaxCardinality();

    void setMaxCardinality(int max);

    Set listTypes();

    void addType(Type type) throws InvalidModelException;

    void removeType(Type type) throws InvalidModelException;

    boolean isReflexive();

    void setReflexive(boolean reflexive);

    boolean isSymmetric();

    void setSymmetric(boolean symmetric);

    boolean isTransitive();

    void setTransitive(boolean transitive);

    /**
     * The inverse is given as an Identifier, not as an Attribute object.
     */
    Identifier getInverseOf();

    void setInverseOf(Identifier inverseOf);
}
