/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.ontology;

import org.welvanex.ontology.Ontology;
import org.welvanex.ontology.OntologyElement;
import org.wsmo.common.Identifier;
import org.wsmo.common.exception.InvalidModelException;

import com.ontotext.wsmo4j.common.EntityImpl;

/**
 * An entity owned by one ontology. setOntology sets the owner and adds the element to it.
 */
public abstract class ElementImpl extends EntityImpl implements OntologyElement {

    private Ontology ontology;

    protected ElementImpl(Identifier id) {
        super(id);
    }

    public Ontology getOntology() {
        return ontology;
    }

    public void setOntology(Ontology ontology) throws InvalidModelException {
        if (this.ontology == ontology)
            return;
        this.ontology = ontology;
        if (ontology != null)
            addTo(ontology);
    }

    /**
     * Calls the ontology's add method for this kind of element.
     */
    protected abstract void addTo(Ontology ontology) throws InvalidModelException;
}
