package org.welvanex.versioning;

import org.wsmo.common.IRI;

/**
 * A "versioned" IRI - i.e. of the ontology located at some versioning controlled
 * location. The location contains the Ontology id and a special component denoting
 * the present version. The location may have a versioning pattern that describes the exact
 * relation between Ontology id and the versioning location.
 */
public interface VersionedIRI extends IRI {
	
	VersionIdentifier getVersionIdentifier();

	VersioningIRIPattern getVersioningPattern();
	
	/**
	 * Returns the same location with the version part removed, as the versioning pattern
	 * describes.
	 */
	IRI getIRIWithoutVersionID();
}
