package org.welvanex.versioningimpl;

/**
 * An element of a versioned ontology that keeps a backup of its last committed state.
 */
public interface VersionedEntity {

	/**
	 * keeps the current state as the one that dropChanges returns to
	 */
	void createBackup();

	/**
	 * forgets the backup (on commit)
	 */
	void dropBackup();

	/**
	 * returns to the backup, if there is one
	 */
	void dropChanges();
}
