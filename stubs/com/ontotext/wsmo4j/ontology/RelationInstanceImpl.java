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
 * A plain relation instance: its relation (kept on both sides) and one value per parameter.
 */
public class RelationInstanceImpl extends ElementImpl implements RelationInstance {

    private Relation relation;
    private final List/*<Value>*/ values = new ArrayList();

    public RelationInstanceImpl(Identifier id) {
        super(id);
    }

    protected void addTo(Ontology ontology) throws InvalidModelException {
        ontology.addRelationInstance(this);
    }

    public Relation getRelation() {
        return relation;
    }

    public void setRelation(Relation relation) throws InvalidModelException {
        this.relation = relation;
        if (relation != null && !relation.listRelationInstances().contains(this))
            relation.addRelationInstance(this);
    }

    /**
     * Pads with null or trims the values to the relation's number of parameters.
     */
    private void fit() {
        if (relation == null)
            return;
        int n = relation.listParameters().size();
        while (values.size() < n)
            values.add(null);
        while (values.size() > n)
            values.remove(values.size() - 1);
    }

    public List listParameterValues() {
        fit();
        return Collections.unmodifiableList(new ArrayList(values));
    }

    public Value getParameterValue(byte pos) {
        fit();
        return pos < values.size() ? (Value) values.get(pos) : null;
    }

    public void setParameterValue(byte pos, Value value) {
        fit();
        while (values.size() <= pos)
            values.add(null);
        values.set(pos, value);
    }
}
