/*
 * Checks WSMOFactoryImpl as built through Factory with the provider key. For concepts, instances,
 * relations and axioms, get and create with one IRI return the same cached object, and each kind
 * is cached apart under the same IRI. Relation instances are cached only when created with an IRI,
 * and clearing the cache makes later lookups build new objects. getAttribute hands out a
 * placeholder that forwards to the real attribute once a concept creates it. Goals, services,
 * mediators, namespaces, variables and IRIs keep their plain identifiers and values.
 */
package org.welvanex.versioningimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.welvanex.ontology.Attribute;
import org.welvanex.ontology.Concept;
import org.welvanex.versioning.VersionIdentifier;
import org.welvanex.versioningimpl.common.WSMOFactoryImpl;
import org.welvanex.versioningimpl.ontology.ConceptImpl;
import org.welvanex.versioningimpl.ontology.OntologyImpl;
import org.wsmo.common.IRI;
import org.wsmo.factory.DataFactory;
import org.wsmo.factory.Factory;

/**
 * The versioning factory: its object cache, get-or-create, attribute placeholders and what it
 * hands to the underlying factory.
 */
public class WSMOFactoryImplTest {

	WSMOFactoryImpl f;

	@Before
	public void createFactory() {
		Map m = new HashMap();
		m.put("provider", WSMOFactoryImpl.class.getName());
		f = (WSMOFactoryImpl) Factory.createWsmoFactory(m);
		f.clearObjectCache();
	}

	@Test
	public void cachesEntitiesAndCreatesOnGet() throws Exception {
		IRI c = f.createIRI("http://example.com/o#C");
		Concept concept = f.getConcept(c);
		assertTrue(concept instanceof ConceptImpl);
		// An equal IRI built anew finds the same concept, so the cache is keyed by IRI value.
		assertSame(concept, f.createConcept(f.createIRI("http://example.com/o#C")));
		// Whichever of get or create comes first builds the entity, and the other returns it.
		assertSame(f.getInstance(c), f.createInstance(c));
		assertSame(f.createRelation(c), f.getRelation(c));
		assertSame(f.getAxiom(c), f.getAxiom(c));
		assertTrue(f.getOntology(f.createIRI("http://example.com/o")) instanceof OntologyImpl);
		// Unlike the other getters, getRelationInstance does not create; it answers null until one
		// has been created with this IRI.
		assertNull(f.getRelationInstance(c));
		assertSame(f.createRelationInstance(c, f.getRelation(c)), f.getRelationInstance(c));
		// Without an IRI, each call makes a new relation instance.
		assertNotSame(f.createRelationInstance(f.getRelation(c)), f.createRelationInstance(f.getRelation(c)));

		f.clearObjectCache();
		assertNotSame(concept, f.getConcept(c));
		// An empty ID string maps to the shared NO_VERSION constant, while other strings are kept
		// as given.
		assertSame(VersionIdentifier.NO_VERSION, f.createVersionIdentifier(""));
		assertEquals("1.0", f.createVersionIdentifier("1.0").getID());
	}

	@Test
	public void attributePlaceholderForwardsOnceTheAttributeExists() throws Exception {
		IRI a = f.createIRI("http://example.com/o#a");
		// No concept owns this attribute yet, so the result only knows its IRI.
		Attribute placeholder = f.getAttribute(a);
		assertEquals(a, placeholder.getIdentifier());
		// An unresolved placeholder answers listTypes with an empty collection, but isConstraining
		// throws.
		assertTrue(placeholder.listTypes().isEmpty());
		try {
			placeholder.isConstraining();
			fail("unresolved placeholder answered");
		} catch (RuntimeException expected) {
		}
		Attribute real = f.getConcept(f.createIRI("http://example.com/o#C")).createAttribute(a);
		real.setConstraining(true);
		real.addType(Factory.createDataFactory(null).createWsmlDataType("http://www.wsmo.org/wsml/wsml-syntax#string"));
		// Once a concept creates an attribute with that IRI, the placeholder reads through to it.
		assertTrue(placeholder.isConstraining());
		assertEquals(1, placeholder.listTypes().size());
		// getAttribute now returns the real attribute instead of the placeholder.
		assertSame(real, f.getAttribute(a));
		try {
			// A null type is still rejected with IllegalArgumentException when passed through the
			// placeholder.
			placeholder.addType(null);
			fail("null type accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void handsOtherEntitiesToTheUnderlyingFactory() {
		IRI g = f.createIRI("http://example.com/g");
		// Two goal lookups with one IRI return the same object.
		assertSame(f.getGoal(g), f.getGoal(g));
		assertEquals(g, f.createGoal(g).getIdentifier());
		assertEquals(g, f.createWebService(g).getIdentifier());
		assertEquals(g, f.createCapability(g).getIdentifier());
		assertEquals(g, f.createInterface(g).getIdentifier());
		assertEquals(g, f.createOOMediator(g).getIdentifier());
		assertEquals(g, f.createGGMediator(g).getIdentifier());
		assertEquals(g, f.createWGMediator(g).getIdentifier());
		assertEquals(g, f.createWWMediator(g).getIdentifier());
		assertEquals("p", f.createNamespace("p", g).getPrefix());
		assertEquals(g, f.createNamespace("p", g).getIRI());
		assertEquals(f.getVariable("x"), f.createVariable("x"));
		// Joining a namespace and a local name concatenates them without adding a separator: the
		// namespace IRI followed by "x".
		assertEquals("http://example.com/gx", f.createIRI(f.createNamespace("p", g), "x").toString());
		try {
			// Text that is not an IRI is refused with IllegalArgumentException.
			f.createIRI("not an iri");
			fail("invalid IRI accepted");
		} catch (IllegalArgumentException expected) {
		}
	}
}
