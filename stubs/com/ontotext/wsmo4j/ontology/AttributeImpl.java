/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.ontology;

import java.util.LinkedHashSet;
import java.util.Set;

import org.welvanex.ontology.*;
import org.wsmo.common.Identifier;

import com.ontotext.wsmo4j.common.EntityImpl;

/**
 * A plain attribute of a concept: not constraining, cardinality 0 to Integer.MAX_VALUE at first.
 */
public class AttributeImpl extends EntityImpl implements Attribute {

    private final Concept concept;
    private boolean constraining, reflexive, symmetric, transitive;
    private int min = 0, max = Integer.MAX_VALUE;
    private final Set/*<Type>*/ types = new LinkedHashSet();
    private Identifier inverseOf;

    public AttributeImpl(Identifier id, Concept concept) {
        super(id);
        this.concept = concept;
    }

    public Concept getConcept() {
        return concept;
    }

    public boolean isConstraining() {
        return constraining;
    }

    public void setConstraining(boolean constraining) {
        this.constraining = constraining;
    }

    public int getMinCardinality() {
        return min;
    }

    public void setMinCardinality(int min) {
        this.min = min;
    }

    public int getMaxCardinality() {
        return max;
    }

    public void setMaxCardinality(int max) {
        this.max = max;
    }

    public Set listTypes() {
        return copy(types);
    }

    public void addType(Type type) {
        types.add(type);
    }

    public void removeType(Type type) {
        types.remove(type);
    }

    public boolean isReflexive() {
        return reflexive;
    }

    public void setReflexive(boolean reflexive) {
        this.reflexive = reflexive;
    }

    public boolean isSymmetric() {
        return symmetric;
    }

    public void setSymmetric(boolean symmetric) {
        this.symmetric = symmetric;
    }

    public boolean isTransitive() {
        return transitive;
    }

    public void setTransitive(boolean transitive) {
        this.transitive = transitive;
    }

    public Identifier getInverseOf() {
        return inverseOf;
    }

    public void setInverseOf(Identifier inverseOf) {
        this.inverseOf = inverseOf;
    }
}
