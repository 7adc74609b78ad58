/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package org.wsmo.common;

import java.util.Set;

import org.welvanex.ontology.Ontology;

/**
 * A WSML document's top element: namespaces, imported ontologies, used mediators and variant.
 */
public interface TopEntity extends Entity {

    Set listNamespaces();

    void addNamespace(Namespace ns);

    void removeNamespace(String prefix);

    void removeNamespace(Namespace ns);

    Namespace findNamespace(String prefix);

    Namespace getDefaultNamespace();

    void setDefaultNamespace(Namespace ns);

    void setDefaultNamespace(IRI iri);

    Set listOntologies();

    void addOntology(Ontology ontology);

    void removeOntology(Ontology ontology);

    void removeOntology(IRI iri);

    Set listMediators();

    void addMediator(IRI mediator);

    void removeMediator(IRI mediator);

    String getWsmlVariant();

    void setWsmlVariant(String variant);
}
