/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package org.wsmo.factory;

import org.welvanex.ontology.Axiom;
import org.welvanex.ontology.Concept;
import org.welvanex.ontology.Instance;
import org.welvanex.ontology.Ontology;
import org.welvanex.ontology.Relation;
import org.welvanex.ontology.RelationInstance;
import org.welvanex.ontology.Attribute;
import org.welvanex.ontology.Variable;
import org.wsmo.common.IRI;
import org.wsmo.common.Identifier;
import org.wsmo.common.Namespace;
import org.wsmo.common.UnnumberedAnonymousID;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;
import org.wsmo.mediator.GGMediator;
import org.wsmo.mediator.OOMediator;
import org.wsmo.mediator.WGMediator;
import org.wsmo.mediator.WWMediator;
import org.wsmo.service.Capability;
import org.wsmo.service.Goal;
import org.wsmo.service.Interface;
import org.wsmo.service.WebService;

/**
 * Creates the WSMO object model. The create methods build an entity, the get methods return the
 * known one of that identifier (creating it where there is none).
 */
public interface WsmoFactory {

    Ontology createOntology(IRI id);

    Concept createConcept(Identifier id);

    Instance createInstance(Identifier id);

    Instance createInstance(Identifier id, Concept concept) throws SynchronisationException, InvalidModelException;

    Relation createRelation(Identifier id);

    RelationInstance createRelationInstance(Identifier id, Relation rel) throws InvalidModelException;

    RelationInstance createRelationInstance(Relation rel) throws InvalidModelException;

    Axiom createAxiom(Identifier id);

    Goal createGoal(IRI id);

    WebService createWebService(IRI id);

    Capability createCapability(IRI id);

    Interface createInterface(IRI id);

    GGMediator createGGMediator(IRI id);

    WGMediator createWGMediator(IRI id);

    WWMediator createWWMediator(IRI id);

    OOMediator createOOMediator(IRI id);

    IRI createIRI(String iri);

    IRI createIRI(Namespace ns, String localPart);

    UnnumberedAnonymousID createAnonymousID();

    Namespace createNamespace(String prefix, IRI iri);

    Variable createVariable(String name);

    Ontology getOntology(IRI id);

    Concept getConcept(Identifier id);

    Instance getInstance(Identifier id);

    Relation getRelation(Identifier id);

    RelationInstance getRelationInstance(Identifier id);

    Axiom getAxiom(Identifier id);

    Attribute getAttribute(IRI id);

    Goal getGoal(IRI id);

    WebService getWebService(IRI id);

    Interface getInterface(IRI id);

    Capability getCapability(IRI id);

    OOMediator getOOMediator(IRI id);

    WWMediator getWWMediator(IRI id);

    WGMediator getWGMediator(IRI id);

    GGMediator getGGMediator(IRI id);

    Variable getVariable(String name);
}
