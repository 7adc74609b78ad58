/*
 * Saves a concept and an instance that share one IRI into a VersionedDataStoreImpl, then checks
 * that entries are kept per identifier and per type. Loading by IRI alone returns both entries,
 * and loading by type returns each saved object itself. Removing by type takes away one entry, and
 * removing by IRI takes away the rest.
 */
package org.welvanex.versioningimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.welvanex.ontology.Concept;
import org.welvanex.ontology.Instance;
import org.welvanex.versioningimpl.common.WSMOFactoryImpl;
import org.welvanex.versioningimpl.io.datastore.VersionedDataStoreImpl;
import org.wsmo.common.IRI;
import org.wsmo.datastore.DataStore;
import org.wsmo.factory.Factory;

public class DataStoreTest {

	@Test
	public void keepsWhatIsSaved() {
		Map m = new HashMap();
		m.put("provider", WSMOFactoryImpl.class.getName());
		WSMOFactoryImpl f = (WSMOFactoryImpl) Factory.createWsmoFactory(m);
		f.clearObjectCache();
		IRI id = f.createIRI("http://example.com/o#x");
		Concept c = f.createConcept(id);
		Instance i = f.createInstance(id);
		DataStore store = new VersionedDataStoreImpl();
		store.save(c);
		store.save(i);
		// A newly built, equal IRI still finds both entries, so lookup goes by IRI value, not
		// object identity.
		assertEquals(2, store.load(f.createIRI("http://example.com/o#x")).size());
		assertSame(c, store.load(id, Concept.class));
		assertSame(i, store.load(id, Instance.class));
		// Removing one type leaves the other entry under the same IRI untouched.
		store.remove(id, Concept.class);
		assertNull(store.load(id, Concept.class));
		assertSame(i, store.load(id, Instance.class));
		store.remove(id);
		assertTrue(store.load(id).isEmpty());
	}
}
