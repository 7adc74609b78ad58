/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.ontology;

import java.util.*;

import org.welvanex.ontology.*;
import org.wsmo.common.Identifier;
import org.wsmo.common.exception.InvalidModelException;

/**
 * A plain relation: super/sub relations (both sides), parameters by position (null where none
 * was created), and its relation instances.
 */
public class RelationImpl extends ElementImpl implements Relation {

    private final Set/*<Relation>*/ superRelations = new LinkedHashSet();
    private final Set/*<Relation>*/ subRelations = new LinkedHashSet();
    private final List/*<Parameter>*/ parameters = new ArrayList();
    private final Set/*<RelationInstance>*/ instances = new LinkedHashSet();

    public RelationImpl(Identifier id) {
        super(id);
    }

    protected void addTo(Ontology ontology) throws InvalidModelException {
        ontology.addRelation(this);
    }

    public Set listSuperRelations() {
        return copy(superRelations);
    }

    public void addSuperRelation(Relation superRelation) throws InvalidModelException {
        if (superRelations.add(superRelation))
            superRelation.addSubRelation(this);
    }

    public void removeSuperRelation(Relation superRelation) throws InvalidModelException {
        if (superRelations.remove(superRelation))
            superRelation.removeSubRelation(this);
    }

    public Set listSubRelations() {
        return copy(subRelations);
    }

    public void addSubRelation(Relation subRelation) throws InvalidModelException {
        if (subRelations.add(subRelation))
            subRelation.addSuperRelation(this);
    }

    public void removeSubRelation(Relation subRelation) throws InvalidModelException {
        if (subRelations.remove(subRelation))
            subRelation.removeSuperRelation(this);
    }

    public List listParameters() {
        return Collections.unmodifiableList(new ArrayList(parameters));
    }

    public Parameter getParameter(byte pos) {
        return pos < parameters.size() ? (Parameter) parameters.get(pos) : null;
    }

    public Parameter createParameter(byte pos) {
        while (parameters.size() <= pos)
            parameters.add(null);
        Parameter p = (Parameter) parameters.get(pos);
        if (p == null)
            parameters.set(pos, p = new ParameterImpl(this));
        return p;
    }

    public void removeParameter(Parameter parameter) {
        parameters.remove(parameter);
    }

    /**
     * The later parameters move one position down.
     */
    public void removeParameter(byte pos) {
        if (pos < parameters.size())
            parameters.remove((int) pos);
    }

    public Set listRelationInstances() {
        return copy(instances);
    }

    public void addRelationInstance(RelationInstance instance) throws InvalidModelException {
        instances.add(instance);
        if (instance.getRelation() != this)
            instance.setRelation(this);
    }

    public void removeRelationInstance(RelationInstance instance) {
        instances.remove(instance);
    }

    /**
     * A plain relation parameter: its types, not constraining at first.
     */
    public static class ParameterImpl implements Parameter {

        private final Relation relation;
        private boolean constraining;
        private final Set/*<Type>*/ types = new LinkedHashSet();

        public ParameterImpl(Relation relation) {
            this.relation = relation;
        }

        public Relation getRelation() {
            return relation;
        }

        public boolean isConstraining() {
            return constraining;
        }

        public void setConstraining(boolean constraining) {
            this.constraining = constraining;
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
    }
}
