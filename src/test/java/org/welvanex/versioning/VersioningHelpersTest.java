/*
 * Checks the static Versioning helpers against two kinds of ontology. One comes from the default
 * factory (null properties) and gets neutral answers: it is not versioned, has NO_VERSION, no
 * pattern, and empty information, log, mapping and comments. For that ontology, commit, setChanged
 * and createVersionedOntology throw UnsupportedOperationException. The other comes from the
 * WSMOFactoryImpl provider. It is committed under a pattern, changed and rolled back, and each
 * step is read back through the same helpers.
 */
package org.welvanex.versioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.welvanex.ontology.Ontology;
import org.welvanex.versioningimpl.common.WSMOFactoryImpl;
import org.wsmo.factory.Factory;
import org.wsmo.factory.WsmoFactory;

/**
 * The Versioning helpers answer for versioned ontologies and fall back, or refuse, for plain ones.
 */
public class VersioningHelpersTest {

	@Test
	public void plainOntologiesGetNeutralAnswersAndRefusals() {
		// A null property map selects the library's default provider, so the ontology made here
		// does not implement the versioned interface.
		WsmoFactory plainFactory = Factory.createWsmoFactory(null);
		Ontology plain = plainFactory.createOntology(plainFactory.createIRI("http://example.com/p"));
		assertFalse(Versioning.isVersioned(plain));
		assertSame(VersionIdentifier.NO_VERSION, Versioning.getVersionIdentifier(plain));
		assertNull(Versioning.getVersioningPattern(plain.getIdentifier()));
		// The map handed out for a plain ontology accepts a put, but the next call returns an
		// empty map again, so nothing written to it is kept.
		Versioning.getVersionInformation(plain).put("user", "x");
		assertTrue(Versioning.getVersionInformation(plain).isEmpty());
		assertEquals("", Versioning.getChangeLog(plain));
		assertFalse(Versioning.isCommitted(plain));
		assertTrue(Versioning.getMapping(plain).listRules().isEmpty());
		assertTrue(Versioning.getMappingComments(plain).isEmpty());
		// finishedParsing is expected to return quietly on a plain ontology rather than throw.
		Versioning.finishedParsing(plain);
		try {
			Versioning.commit(plain, new HashMap());
			fail("committed a plain ontology");
		} catch (UnsupportedOperationException expected) {
		}
		try {
			Versioning.setChanged(plain, VersionIdentifier.NO_VERSION);
			fail("changed a plain ontology");
		} catch (UnsupportedOperationException expected) {
		}
		try {
			Versioning.createVersionedOntology(plainFactory, plainFactory.createIRI("http://example.com/q"));
			fail("plain factory made a versioned ontology");
		} catch (UnsupportedOperationException expected) {
		}
	}

	@Test
	public void versionedOntologiesAnswerThroughTheirInterface() {
		Map m = new HashMap();
		m.put("provider", WSMOFactoryImpl.class.getName());
		// The provider key makes Factory build the versioning factory. Its object cache is cleared
		// right after, so get-or-create lookups start empty.
		WsmoFactory f = Factory.createWsmoFactory(m);
		((WSMOFactoryImpl) f).clearObjectCache();
		VersionedOntology o = Versioning.createVersionedOntology(f, f.createIRI("http://example.com/v"));
		assertTrue(Versioning.isVersioned(o));
		assertFalse(Versioning.isCommitted(o));
		// The {-v$ver} part is filled with the version ID, so committing version "3" gives the
		// base IRI followed by -v3.
		VersioningIRIPattern p = new VersioningIRIPattern("http://example.com/v{-v$ver}");
		Map vi = new HashMap();
		vi.put(VersionInformation.USER_KEY, "ann");
		// Identifier, pattern and information map go in together. The USER_KEY entry comes back as
		// a user object, and the stored information then carries COMMITTED_KEY as the string
		// "true".
		Versioning.commit(o, Versioning.createVersionIdentifier(f, "3"), p, vi);
		assertEquals("http://example.com/v-v3", o.getIdentifier().toString());
		assertEquals("3", Versioning.getVersionIdentifier(o).getID());
		assertEquals(p, Versioning.getVersioningPattern(o.getIdentifier()));
		assertTrue(Versioning.isCommitted(o));
		Map info = Versioning.getVersionInformation(o);
		assertEquals("ann", VersionInformation.getUser(info).getUserName());
		assertEquals("true", info.get(VersionInformation.COMMITTED_KEY));
		// The first setChanged after a commit numbers the next version one above the committed ID,
		// so "3" becomes "4".
		assertEquals("4", Versioning.setChanged(o).getID());
		// Rolling back restores the committed identifier, so the ID reads "3" again.
		Versioning.dropChanges(o);
		assertEquals("3", Versioning.getVersionIdentifier(o).getID());
	}
}
