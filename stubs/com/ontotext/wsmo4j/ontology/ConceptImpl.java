/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.ontology;

import java.util.*;

import org.welvanex.ontology.*;
import org.wsmo.common.IRI;
import org.wsmo.common.Identifier;
import org.wsmo.common.exception.InvalidModelException;

/**
 * A plain concept. Super/sub concepts and concept/instance links are kept on both sides.
 */
public class ConceptImpl extends ElementImpl implements Concept {

    private final Set/*<Concept>*/ superConcepts = new LinkedHashSet();
    private final Set/*<Concept>*/ subConcepts = new LinkedHashSet();
    private final Map/*<Identifier,Attribute>*/ attributes = new LinkedHashMap();
    private final Set/*<Instance>*/ instances = new LinkedHashSet();

    public ConceptImpl(Identifier id) {
        super(id);
    }

    protected void addTo(Ontology ontology) throws InvalidModelException {
        ontology.addConcept(this);
    }

    public Set listSuperConcepts() {
        return copy(superConcepts);
    }

    public void addSuperConcept(Concept superConcept) throws InvalidModelException {
        if (superConcepts.add(superConcept))
            superConcept.addSubConcept(this);
    }

    public void removeSuperConcept(Concept superConcept) throws InvalidModelException {
        if (superConcepts.remove(superConcept))
            superConcept.removeSubConcept(this);
    }

    public Set listSubConcepts() {
        return copy(subConcepts);
    }

    public void addSubConcept(Concept subConcept) throws InvalidModelException {
        if (subConcepts.add(subConcept))
            subConcept.addSuperConcept(this);
    }

    public void removeSubConcept(Concept subConcept) throws InvalidModelException {
        if (subConcepts.remove(subConcept))
            subConcept.removeSuperConcept(this);
    }

    public Attribute createAttribute(IRI id) {
        Attribute a = (Attribute) attributes.get(id);
        if (a == null)
            attributes.put(id, a = new AttributeImpl(id, this));
        return a;
    }

    public void removeAttribute(Attribute attribute) {
        attributes.remove(attribute.getIdentifier());
    }

    public Set listAttributes() {
        return copy(new LinkedHashSet(attributes.values()));
    }

    public Set listInstances() {
        return copy(instances);
    }

    public void addInstance(Instance instance) throws InvalidModelException {
        if (instances.add(instance))
            instance.addConcept(this);
    }

    public void removeInstance(Instance instance) throws InvalidModelException {
        if (instances.remove(instance))
            instance.removeConcept(this);
    }
}
