package org.welvanex.versioning;

import org.wsmo.common.IRI;
import org.wsmo.factory.WsmoFactory;

/**
 * Factory extension for versioned ontologies and version identifiers
 */
public interface VersionedWsmoFactory extends WsmoFactory {
	
	VersionedOntology createVersionedOntology(IRI ontologyID);
	
	/**
	 * Wraps an arbitrary string as a version identifier; Versioning.createVersionIdentifier
	 * forwards here.
	 */
	VersionIdentifier createVersionIdentifier(String id);
	
}
