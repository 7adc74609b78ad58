package org.welvanex.versioningimpl.io.datastore;

import java.util.Set;

import org.wsmo.common.Entity;
import org.wsmo.common.Identifier;
import org.wsmo.datastore.DataStore;

/**
 * DataStore for the versioned implementation; it keeps no state of its own.
 */
public class VersionedDataStoreImpl implements DataStore {

	/* (non-Javadoc)
	 * @see org.wsmo.datastore.DataStore#load(org.wsmo.common.Identifier)
	 */
	public Set load(Identifier id) {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.wsmo.datastore.DataStore#load(org.wsmo.common.Identifier, java.lang.Class)
	 */
	public Entity load(Identifier id, Class clazz) {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.wsmo.datastore.DataStore#save(org.wsmo.common.Entity)
	 */
	public void save(Entity item) {
		
	}

	/* (non-Javadoc)
	 * @see org.wsmo.datastore.DataStore#remove(org.wsmo.common.Identifier)
	 */
	public void remove(Identifier id) {
		
	}

	/* (non-Javadoc)
	 * @see org.wsmo.datastore.DataStore#remove(org.wsmo.common.Identifier, java.lang.Class)
	 */
	public void remove(Identifier id, Class clazz) {
		
	}

}
