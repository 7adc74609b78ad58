/*
 * Declares an ontology as five element collections: concepts, relations, instances, relation
 * instances and axioms. Each collection has the same four calls: list as a raw Set, add, remove,
 * and find by Identifier. Every element type held here extends OntologyElement, so each also
 * carries a reference back to its ontology.
 */
package org.welvanex.ontology;

import java.util.Set;

import org.wsmo.common.Identifier;
import org.wsmo.common.TopEntity;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;

/**
 * An ontology: concepts, relations, instances, relation instances and axioms.
 */
public interface Ontology extends TopEntity {

    Set listConcepts() throws SynchronisationException;

    void addConcept(Concept concept) throws SynchronisationException, InvalidModelException;

    void removeConcept(Concept concept) throws SynchronisationException, InvalidModelException;

    /**
     * Lookups go by Identifier, the same kind of value ChangeLog writes for each element.
     */
    Concept findConcept(Identifier id) throws SynchronisationException;

    Set listRelations() throws SynchronisationException;

    void addRelation(Relation relation) throws SynchronisationException, InvalidModelException;

    void removeRelation(Relation relation) throws SynchronisationException, InvalidModelException;

    Relation findRelation(Identifier id) throws SynchronisationException;

    Set listInstances() throws SynchronisationException;

    void addInstance(Instance instance) throws SynchronisationException, InvalidModelException;

    void removeInstance(Instance instance) throws SynchronisationException, InvalidModelException;

    Instance findInstance(Identifier id) throws SynchronisationException;

    /**
     * Relation instances are held here at the ontology level as well as listed per relation
     * through Relation.listRelationInstances.
     */
    Set listRelationInstances() throws SynchronisationException;

    void addRelationInstance(RelationInstance instance) throws SynchronisationException, InvalidModelException;

    void removeRelationInstance(RelationInstance instance) throws SynchronisationException, InvalidModelException;

    RelationInstance findRelationInstance(Identifier id) throws SynchronisationException;

    Set listAxioms() throws SynchronisationException;

    void addAxiom(Axiom axiom) throws SynchronisationException, InvalidModelException;

    void removeAxiom(Axiom axiom) throws SynchronisationException, InvalidModelException;

    Axiom findAxiom(Identifier id) throws SynchronisationException;
}
