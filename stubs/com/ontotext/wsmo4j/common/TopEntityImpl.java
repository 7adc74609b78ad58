/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.common;

import java.util.*;

import org.welvanex.ontology.Ontology;
import org.wsmo.common.*;
import org.wsmo.mediator.*;
import org.wsmo.service.*;

/**
 * A top entity: namespaces by prefix, default namespace, imported ontologies, used mediators and
 * WSML variant. The nested classes are the plain goals, services and mediators.
 */
public class TopEntityImpl extends EntityImpl implements TopEntity {

    private final Map/*<String,Namespace>*/ namespaces = new LinkedHashMap();
    private Namespace defaultNamespace;
    private final Set/*<Ontology>*/ ontologies = new LinkedHashSet();
    private final Set/*<IRI>*/ mediators = new LinkedHashSet();
    private String variant;

    public TopEntityImpl(Identifier id) {
        super(id);
    }

    public Set listNamespaces() {
        return copy(new LinkedHashSet(namespaces.values()));
    }

    /**
     * A namespace without a prefix becomes the default namespace.
     */
    public void addNamespace(Namespace ns) {
        if (ns.getPrefix() == null)
            defaultNamespace = ns;
        else
            namespaces.put(ns.getPrefix(), ns);
    }

    public void removeNamespace(String prefix) {
        namespaces.remove(prefix);
    }

    public void removeNamespace(Namespace ns) {
        if (ns.equals(namespaces.get(ns.getPrefix())))
            namespaces.remove(ns.getPrefix());
        if (ns.equals(defaultNamespace))
            defaultNamespace = null;
    }

    public Namespace findNamespace(String prefix) {
        return (Namespace) namespaces.get(prefix);
    }

    public Namespace getDefaultNamespace() {
        return defaultNamespace;
    }

    public void setDefaultNamespace(Namespace ns) {
        defaultNamespace = ns;
    }

    public void setDefaultNamespace(IRI iri) {
        defaultNamespace = iri == null ? null : new NamespaceImpl(null, iri);
    }

    public Set listOntologies() {
        return copy(ontologies);
    }

    public void addOntology(Ontology ontology) {
        ontologies.add(ontology);
    }

    public void removeOntology(Ontology ontology) {
        ontologies.remove(ontology);
    }

    public void removeOntology(IRI iri) {
        for (Iterator i = ontologies.iterator(); i.hasNext();)
            if (iri.equals(((Ontology) i.next()).getIdentifier()))
                i.remove();
    }

    public Set listMediators() {
        return copy(mediators);
    }

    public void addMediator(IRI mediator) {
        mediators.add(mediator);
    }

    public void removeMediator(IRI mediator) {
        mediators.remove(mediator);
    }

    public String getWsmlVariant() {
        return variant;
    }

    public void setWsmlVariant(String variant) {
        this.variant = variant;
    }

    public static class GoalImpl extends TopEntityImpl implements Goal {
        public GoalImpl(IRI id) { super(id); }
    }

    public static class WebServiceImpl extends TopEntityImpl implements WebService {
        public WebServiceImpl(IRI id) { super(id); }
    }

    public static class CapabilityImpl extends TopEntityImpl implements Capability {
        public CapabilityImpl(IRI id) { super(id); }
    }

    public static class InterfaceImpl extends TopEntityImpl implements Interface {
        public InterfaceImpl(IRI id) { super(id); }
    }

    public static class GGMediatorImpl extends TopEntityImpl implements GGMediator {
        public GGMediatorImpl(IRI id) { super(id); }
    }

    public static class OOMediatorImpl extends TopEntityImpl implements OOMediator {
        public OOMediatorImpl(IRI id) { super(id); }
    }

    public static class WGMediatorImpl extends TopEntityImpl implements WGMediator {
        public WGMediatorImpl(IRI id) { super(id); }
    }

    public static class WWMediatorImpl extends TopEntityImpl implements WWMediator {
        public WWMediatorImpl(IRI id) { super(id); }
    }
}
