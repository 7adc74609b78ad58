package org.welvanex.versioning.ontology;

import org.welvanex.versioning.VersionedOntology;

/**
 * The versioned ontology type of the versioning implementation.
 */
public interface Ontology extends VersionedOntology {
}
