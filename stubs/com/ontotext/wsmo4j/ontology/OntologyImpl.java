/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.ontology;

import java.util.*;

import org.welvanex.ontology.*;
import org.wsmo.common.*;
import org.wsmo.common.exception.InvalidModelException;

import com.ontotext.wsmo4j.common.TopEntityImpl;

/**
 * A plain ontology: its elements in insertion order. Adding an element sets its owner, removing
 * one clears it.
 */
public class OntologyImpl extends TopEntityImpl implements Ontology {

    private final Set/*<Concept>*/ concepts = new LinkedHashSet();
    private final Set/*<Relation>*/ relations = new LinkedHashSet();
    private final Set/*<Instance>*/ instances = new LinkedHashSet();
    private final Set/*<RelationInstance>*/ relationInstances = new LinkedHashSet();
    private final Set/*<Axiom>*/ axioms = new LinkedHashSet();

    public OntologyImpl(IRI id) {
        super(id);
    }

    private void add(Set s, OntologyElement e) throws InvalidModelException {
        s.add(e);
        if (e.getOntology() != this)
            e.setOntology(this);
    }

    private void remove(Set s, OntologyElement e) throws InvalidModelException {
        s.remove(e);
        if (e.getOntology() == this)
            e.setOntology(null);
    }

    private static Object find(Set s, Identifier id) {
        for (Iterator i = s.iterator(); i.hasNext();) {
            Entity e = (Entity) i.next();
            if (e.getIdentifier().equals(id))
                return e;
        }
        return null;
    }

    public Set listConcepts() {
        return copy(concepts);
    }

    public void addConcept(Concept concept) throws InvalidModelException {
        add(concepts, concept);
    }

    public void removeConcept(Concept concept) throws InvalidModelException {
        remove(concepts, concept);
    }

    public Concept findConcept(Identifier id) {
        return (Concept) find(concepts, id);
    }

    public Set listRelations() {
        return copy(relations);
    }

    public void addRelation(Relation relation) throws InvalidModelException {
        add(relations, relation);
    }

    public void removeRelation(Relation relation) throws InvalidModelException {
        remove(relations, relation);
    }

    public Relation findRelation(Identifier id) {
        return (Relation) find(relations, id);
    }

    public Set listInstances() {
        return copy(instances);
    }

    public void addInstance(Instance instance) throws InvalidModelException {
        add(instances, instance);
    }

    public void removeInstance(Instance instance) throws InvalidModelException {
        remove(instances, instance);
    }

    public Instance findInstance(Identifier id) {
        return (Instance) find(instances, id);
    }

    public Set listRelationInstances() {
        return copy(relationInstances);
    }

    public void addRelationInstance(RelationInstance instance) throws InvalidModelException {
        add(relationInstances, instance);
    }

    public void removeRelationInstance(RelationInstance instance) throws InvalidModelException {
        remove(relationInstances, instance);
    }

    public RelationInstance findRelationInstance(Identifier id) {
        return (RelationInstance) find(relationInstances, id);
    }

    public Set listAxioms() {
        return copy(axioms);
    }

    public void addAxiom(Axiom axiom) throws InvalidModelException {
        add(axioms, axiom);
    }

    public void removeAxiom(Axiom axiom) throws InvalidModelException {
        remove(axioms, axiom);
    }

    public Axiom findAxiom(Identifier id) {
        return (Axiom) find(axioms, id);
    }
}
