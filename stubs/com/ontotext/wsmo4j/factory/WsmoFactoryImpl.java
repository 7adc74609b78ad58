/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.factory;

import java.util.*;

import org.welvanex.ontology.*;
import org.wsmo.common.*;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.factory.WsmoFactory;
import org.wsmo.mediator.*;
import org.wsmo.service.*;

import com.ontotext.wsmo4j.common.*;
import com.ontotext.wsmo4j.ontology.*;

/**
 * The default WSMO factory: a plain, unversioned object model. Each create method makes a new
 * entity and remembers it as the one of its identifier; each get method returns the remembered
 * one, creating it where there is none.
 */
public class WsmoFactoryImpl implements WsmoFactory {

    // one map per kind: Map<Identifier,Entity>
    private final Map ontologies = new HashMap(), concepts = new HashMap(), instances = new HashMap(),
            relations = new HashMap(), relationInstances = new HashMap(), axioms = new HashMap(),
            goals = new HashMap(), webServices = new HashMap(), capabilities = new HashMap(),
            interfaces = new HashMap(), ggMediators = new HashMap(), wgMediators = new HashMap(),
            wwMediators = new HashMap(), ooMediators = new HashMap();

    public WsmoFactoryImpl(Map params) {
    }

    private static Object keep(Map kind, Entity e) {
        kind.put(e.getIdentifier(), e);
        return e;
    }

    public Ontology createOntology(IRI id) {
        return (Ontology) keep(ontologies, new OntologyImpl(id));
    }

    public Concept createConcept(Identifier id) {
        return (Concept) keep(concepts, new ConceptImpl(id));
    }

    public Instance createInstance(Identifier id) {
        return (Instance) keep(instances, new InstanceImpl(id));
    }

    public Instance createInstance(Identifier id, Concept concept) throws InvalidModelException {
        Instance i = createInstance(id);
        if (concept != null)
            i.addConcept(concept);
        return i;
    }

    public Relation createRelation(Identifier id) {
        return (Relation) keep(relations, new RelationImpl(id));
    }

    public RelationInstance createRelationInstance(Identifier id, Relation rel) throws InvalidModelException {
        RelationInstance ri = (RelationInstance) keep(relationInstances, new RelationInstanceImpl(id));
        if (rel != null)
            ri.setRelation(rel);
        return ri;
    }

    public RelationInstance createRelationInstance(Relation rel) throws InvalidModelException {
        return createRelationInstance(createAnonymousID(), rel);
    }

    public Axiom createAxiom(Identifier id) {
        return (Axiom) keep(axioms, new AxiomImpl(id));
    }

    public Goal createGoal(IRI id) {
        return (Goal) keep(goals, new TopEntityImpl.GoalImpl(id));
    }

    public WebService createWebService(IRI id) {
        return (WebService) keep(webServices, new TopEntityImpl.WebServiceImpl(id));
    }

    public Capability createCapability(IRI id) {
        return (Capability) keep(capabilities, new TopEntityImpl.CapabilityImpl(id));
    }

    public Interface createInterface(IRI id) {
        return (Interface) keep(interfaces, new TopEntityImpl.InterfaceImpl(id));
    }

    public GGMediator createGGMediator(IRI id) {
        return (GGMediator) keep(ggMediators, new TopEntityImpl.GGMediatorImpl(id));
    }

    public WGMediator createWGMediator(IRI id) {
        return (WGMediator) keep(wgMediators, new TopEntityImpl.WGMediatorImpl(id));
    }

    public WWMediator createWWMediator(IRI id) {
        return (WWMediator) keep(wwMediators, new TopEntityImpl.WWMediatorImpl(id));
    }

    public OOMediator createOOMediator(IRI id) {
        return (OOMediator) keep(ooMediators, new TopEntityImpl.OOMediatorImpl(id));
    }

    public IRI createIRI(String iri) {
        return new IRIImpl(iri);
    }

    public IRI createIRI(Namespace ns, String localPart) {
        return new IRIImpl(ns.getIRI().toString() + localPart);
    }

    public UnnumberedAnonymousID createAnonymousID() {
        return new UnnumberedAnonymousIDImpl();
    }

    public Namespace createNamespace(String prefix, IRI iri) {
        return new NamespaceImpl(prefix, iri);
    }

    public Variable createVariable(String name) {
        return new VariableImpl(name);
    }

    public Ontology getOntology(IRI id) {
        return ontologies.containsKey(id) ? (Ontology) ontologies.get(id) : createOntology(id);
    }

    public Concept getConcept(Identifier id) {
        return concepts.containsKey(id) ? (Concept) concepts.get(id) : createConcept(id);
    }

    public Instance getInstance(Identifier id) {
        return instances.containsKey(id) ? (Instance) instances.get(id) : createInstance(id);
    }

    public Relation getRelation(Identifier id) {
        return relations.containsKey(id) ? (Relation) relations.get(id) : createRelation(id);
    }

    /**
     * @return null when this factory made none of that identifier
     */
    public RelationInstance getRelationInstance(Identifier id) {
        return (RelationInstance) relationInstances.get(id);
    }

    public Axiom getAxiom(Identifier id) {
        return axioms.containsKey(id) ? (Axiom) axioms.get(id) : createAxiom(id);
    }

    /**
     * @return an attribute of that IRI of a concept this factory made, or null
     */
    public Attribute getAttribute(IRI id) {
        for (Iterator i = concepts.values().iterator(); i.hasNext();) {
            for (Iterator j = ((Concept) i.next()).listAttributes().iterator(); j.hasNext();) {
                Attribute a = (Attribute) j.next();
                if (a.getIdentifier().equals(id))
                    return a;
            }
        }
        return null;
    }

    public Goal getGoal(IRI id) {
        return goals.containsKey(id) ? (Goal) goals.get(id) : createGoal(id);
    }

    public WebService getWebService(IRI id) {
        return webServices.containsKey(id) ? (WebService) webServices.get(id) : createWebService(id);
    }

    public Interface getInterface(IRI id) {
        return interfaces.containsKey(id) ? (Interface) interfaces.get(id) : createInterface(id);
    }

    public Capability getCapability(IRI id) {
        return capabilities.containsKey(id) ? (Capability) capabilities.get(id) : createCapability(id);
    }

    public OOMediator getOOMediator(IRI id) {
        return ooMediators.containsKey(id) ? (OOMediator) ooMediators.get(id) : createOOMediator(id);
    }

    public WWMediator getWWMediator(IRI id) {
        return wwMediators.containsKey(id) ? (WWMediator) wwMediators.get(id) : createWWMediator(id);
    }

    public WGMediator getWGMediator(IRI id) {
        return wgMediators.containsKey(id) ? (WGMediator) wgMediators.get(id) : createWGMediator(id);
    }

    public GGMediator getGGMediator(IRI id) {
        return ggMediators.containsKey(id) ? (GGMediator) ggMediators.get(id) : createGGMediator(id);
    }

    /**
     * Variables are equal by name, so a new one serves.
     */
    public Variable getVariable(String name) {
        return new VariableImpl(name);
    }

    /**
     * An anonymous id, equal only to itself.
     */
    public static class UnnumberedAnonymousIDImpl implements UnnumberedAnonymousID {

        public String toString() {
            return "_#";
        }
    }

    /**
     * A variable by name; toString() is ?name. Equal by name.
     */
    public static class VariableImpl implements Variable {

        private final String name;

        public VariableImpl(String name) {
            this.name = name;
        }

        public boolean equals(Object o) {
            return o instanceof VariableImpl && name.equals(((VariableImpl) o).name);
        }

        public int hashCode() {
            return name.hashCode();
        }

        public String toString() {
            return "?" + name;
        }
    }
}
