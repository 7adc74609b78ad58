/*
 * Declares the owner link each ontology element carries: read with getOntology, replaced with
 * setOntology, which may refuse with InvalidModelException.
 */
package org.welvanex.ontology;

import org.wsmo.common.Entity;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;

/**
 * An entity that belongs to one ontology.
 */
public interface OntologyElement extends Entity {

    Ontology getOntology() throws SynchronisationException;

    void setOntology(Ontology ontology) throws InvalidModelException;
}
