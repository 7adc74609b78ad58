/*
 * Keeps saved entities in memory, grouped by identifier into insertion-ordered sets. load by
 * identifier hands out a read-only copy of one group, and load by class returns the first entity
 * in that group, in saved order, that is an instance of the class. save replaces an equal entity
 * by removing it and then adding the new one. remove drops a whole group or only the entities of a
 * class, and deletes a group once it is empty.
 */
package org.welvanex.versioningimpl.io.datastore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.wsmo.common.Entity;
import org.wsmo.common.Identifier;
import org.wsmo.datastore.DataStore;

/**
 * DataStore for the versioned implementation; it keeps the saved entities in memory, by
 * identifier.
 */
public class VersionedDataStoreImpl implements DataStore {

	private Map/*<Identifier,Set<Entity>>*/ entities = new HashMap();

	/* (non-Javadoc)
	 * @see org.wsmo.datastore.DataStore#load(org.wsmo.common.Identifier)
	 */
	public Set load(Identifier id) {
		Set saved = (Set) entities.get(id);
		if (saved == null)
			return Collections.EMPTY_SET;
		// The copy keeps later saves and removes from showing through a set that was already
		// returned.
		return Collections.unmodifiableSet(new LinkedHashSet(saved));
	}

	/* (non-Javadoc)
	 * @see org.wsmo.datastore.DataStore#load(org.wsmo.common.Identifier, java.lang.Class)
	 */
	public Entity load(Identifier id, Class clazz) {
		// Goes through the copying load, so it gets saved order; with no match, or no group for
		// the id, the result is null.
		for (Iterator it = load(id).iterator(); it.hasNext();) {
			Entity e = (Entity) it.next();
			if (clazz.isInstance(e))
				return e;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.wsmo.datastore.DataStore#save(org.wsmo.common.Entity)
	 */
	public void save(Entity item) {
		Set saved = (Set) entities.get(item.getIdentifier());
		if (saved == null) {
			saved = new LinkedHashSet();
			entities.put(item.getIdentifier(), saved);
		}
		// A LinkedHashSet add keeps the element already stored when an equal one exists; removing
		// first stores the new object and moves it to the end of the order.
		saved.remove(item);
		saved.add(item);
	}

	/* (non-Javadoc)
	 * @see org.wsmo.datastore.DataStore#remove(org.wsmo.common.Identifier)
	 */
	public void remove(Identifier id) {
		entities.remove(id);
	}

	/* (non-Javadoc)
	 * @see org.wsmo.datastore.DataStore#remove(org.wsmo.common.Identifier, java.lang.Class)
	 */
	public void remove(Identifier id, Class clazz) {
		Set saved = (Set) entities.get(id);
		if (saved == null)
			return;
		for (Iterator it = saved.iterator(); it.hasNext();) {
			if (clazz.isInstance(it.next()))
				it.remove();
		}
		// Empty groups are removed so that load then falls back to EMPTY_SET.
		if (saved.isEmpty())
			entities.remove(id);
	}

}
