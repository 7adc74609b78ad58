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
 * A plain instance: its concepts (kept on both sides) and its attribute values in insertion order.
 */
public class InstanceImpl extends ElementImpl implements Instance {

    private final Set/*<Concept>*/ concepts = new LinkedHashSet();
    private final Map/*<Identifier,Set<Value>>*/ values = new LinkedHashMap();

    public InstanceImpl(Identifier id) {
        super(id);
    }

    protected void addTo(Ontology ontology) throws InvalidModelException {
        ontology.addInstance(this);
    }

    public Set listConcepts() {
        return copy(concepts);
    }

    public void addConcept(Concept concept) throws InvalidModelException {
        if (concepts.add(concept))
            concept.addInstance(this);
    }

    public void removeConcept(Concept concept) throws InvalidModelException {
        if (concepts.remove(concept))
            concept.removeInstance(this);
    }

    public Map listAttributeValues() {
        return copy(values);
    }

    public Set listAttributeValues(Identifier attribute) {
        Set s = (Set) values.get(attribute);
        return s == null ? Collections.EMPTY_SET : Collections.unmodifiableSet(s);
    }

    public void addAttributeValue(Identifier attribute, Value value) {
        Set s = (Set) values.get(attribute);
        if (s == null)
            values.put(attribute, s = new LinkedHashSet());
        s.add(value);
    }

    public void removeAttributeValue(Identifier attribute, Value value) {
        Set s = (Set) values.get(attribute);
        if (s != null && s.remove(value) && s.isEmpty())
            values.remove(attribute);
    }
}
