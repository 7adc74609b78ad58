/*
 * Reads WSML text into versioned ontologies with VersionedParserImpl and writes them back with
 * VersionedSerializerImpl, both chosen by the provider key. The parse helper clears the factory's
 * object cache before each read and expects exactly one top entity. Round trips must keep the
 * identifier, version ID, committed flag and change log, and writing a reparsed ontology must give
 * the same text. After a reparse, editing a committed ontology must still start the next version,
 * under the pattern or the default strategy it was saved with.
 */
package org.welvanex.versioningimpl.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.welvanex.ontology.Attribute;
import org.welvanex.ontology.Concept;
import org.welvanex.versioning.VersionIdentifier;
import org.welvanex.versioning.VersionInformation;
import org.welvanex.versioning.VersionedOntology;
import org.welvanex.versioning.VersioningIRIPattern;
import org.welvanex.versioningimpl.common.WSMOFactoryImpl;
import org.welvanex.versioningimpl.io.parser.VersionedParserImpl;
import org.welvanex.versioningimpl.io.parser.VersionedSerializerImpl;
import org.wsmo.common.TopEntity;
import org.wsmo.factory.Factory;
import org.wsmo.wsml.Parser;
import org.wsmo.wsml.ParserException;
import org.wsmo.wsml.Serializer;

/**
 * WSML read into versioned ontologies and written back, the version information surviving the
 * round trip.
 */
public class ParseAndSerializeTest {

	/**
	 * The sample covers every entity kind: namespaces, an NFP value with escaped quotes, an
	 * attribute with cardinality, an impliesType attribute, a subconcept, an instance with a
	 * value, a two-place relation with an instance, and an axiom.
	 */
	static final String TEXT =
		"namespace { _\"http://example.com/o#\", xsd _\"http://www.w3.org/2001/XMLSchema#\" }\n" +
		"ontology _\"http://example.com/o\"\n" +
		"  nfp _\"http://purl.org/dc/elements/1.1/title\" hasValue \"Org \\\"chart\\\"\" endnfp\n" +
		"concept Person\n" +
		"  name ofType (1 1) _string\n" +
		"  boss impliesType Manager\n" +
		"concept Manager subConceptOf Person\n" +
		"instance ann memberOf Manager\n" +
		"  name hasValue \"Ann\"\n" +
		"relation knows/2 (ofType Person, impliesType Person)\n" +
		"relationInstance k1 knows(ann, ann)\n" +
		"axiom bossesAreManagers definedBy ?x[boss hasValue ?y] implies ?y memberOf Manager .\n";

	/**
	 * Built directly with an empty property map; the tests use it to build IRIs and concepts and
	 * to clear the object cache.
	 */
	WSMOFactoryImpl f = new WSMOFactoryImpl(new HashMap());
	Parser parser;
	Serializer serializer;

	@Before
	public void createParserAndSerializer() {
		Map m = new HashMap();
		// The same map is reused: replacing the provider value between the two calls picks the
		// parser first, then the serializer.
		m.put("provider", VersionedParserImpl.class.getName());
		parser = Factory.createParser(m);
		m.put("provider", VersionedSerializerImpl.class.getName());
		serializer = Factory.createSerializer(m);
	}

	VersionedOntology parse(String text) throws Exception {
		f.clearObjectCache();
		TopEntity[] parsed = parser.parse(new StringReader(text));
		assertEquals(1, parsed.length);
		return (VersionedOntology) parsed[0];
	}

	String write(VersionedOntology o) {
		StringBuffer buf = new StringBuffer();
		serializer.serialize(new TopEntity[] { o }, buf);
		return buf.toString();
	}

	@Test
	public void parsesIntoAVersionedOntology() throws Exception {
		VersionedOntology o = parse(TEXT);
		assertFalse(o.isCommitted());
		assertEquals(2, o.listConcepts().size());
		assertEquals(1, o.listInstances().size());
		assertEquals(1, o.listRelations().size());
		assertEquals(1, o.listRelationInstances().size());
		assertEquals(1, o.listAxioms().size());
		// Goes from the instance to its concept and checks that this concept, Manager, has one
		// superconcept.
		Concept manager = o.findConcept(((Concept) o.findInstance(f.createIRI("http://example.com/o#ann"))
				.listConcepts().iterator().next()).getIdentifier());
		assertEquals(1, manager.listSuperConcepts().size());
		try {
			// The unreadable fourth line must fail, and the exception message must contain a 4.
			parse("namespace { _\"http://example.com/x#\" }\nontology _\"http://example.com/x\"\nconcept C subConceptOf\n  ??? !\n");
			throw new AssertionError("unreadable text accepted");
		} catch (ParserException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().indexOf('4') >= 0);
		}
	}

	@Test
	public void roundTripKeepsVersionPatternCommittedFlagAndChangeLog() throws Exception {
		VersionedOntology o = parse(TEXT);
		// NO_VERSION under the pattern and then one new attribute leave an uncommitted version 1
		// with a pending log to be written.
		o.commit(VersionIdentifier.NO_VERSION, new VersioningIRIPattern("http://example.com/o{-v$ver}"), new HashMap());
		Concept person = o.findConcept(f.createIRI("http://example.com/o#Person"));
		person.createAttribute(f.createIRI("http://example.com/o#birthday"));
		String written = write(o);
		String log = o.getChangeLog();
		assertTrue(log, log.startsWith("changeOntologyID("));

		VersionedOntology back = parse(written);
		// The reparsed copy keeps the identifier, version "1", the uncommitted flag and the same
		// change log.
		assertEquals(o.getIdentifier(), back.getIdentifier());
		assertEquals("1", back.getVersionIdentifier().getID());
		assertFalse(back.isCommitted());
		assertEquals(log, back.getChangeLog());
		// Writing the reparsed ontology again gives identical text.
		assertEquals(written, write(back));

		back.commit(new HashMap());
		// The committed flag and the log must also survive a second round trip after the commit.
		VersionedOntology committed = parse(write(back));
		assertTrue(committed.isCommitted());
		assertEquals(log, committed.getChangeLog());
		// The pattern read back from the text names the next version, so this edit gives -v2 with
		// -v1 recorded as previous.
		committed.addConcept(f.createConcept(f.createIRI("http://example.com/o#Employee")));
		assertEquals("http://example.com/o-v2", committed.getIdentifier().toString());
		assertEquals("http://example.com/o-v1", committed.getVersionInformation().get(VersionInformation.PREVIOUS_VERSION_KEY));
		assertEquals(3, committed.listConcepts().size());
	}

	@Test
	public void roundTripKeepsVersionOfTheDefaultStrategy() throws Exception {
		VersionedOntology o = parse("namespace { _\"http://test.org/plants#\" }\nontology _\"http://test.org/plants\"\n" +
				"concept Plant\n  height ofType _decimal\n");
		// With no ID or pattern, the edit after the first commit starts version 1 under the
		// default strategy, and the second commit freezes it.
		o.commit(new HashMap());
		o.addConcept(f.createConcept(f.createIRI("http://test.org/plants#Tree")));
		o.commit(new HashMap());
		assertEquals("http://test.org/plants;version=1", o.getIdentifier().toString());

		// After the round trip the default strategy carries on: the next edit gives version 2 and
		// records version 1 as previous.
		VersionedOntology back = parse(write(o));
		assertEquals("1", back.getVersionIdentifier().getID());
		assertTrue(back.isCommitted());
		back.addConcept(f.createConcept(f.createIRI("http://test.org/plants;version=2#Shrub")));
		assertEquals("http://test.org/plants;version=2", back.getIdentifier().toString());
		assertEquals("http://test.org/plants;version=1", back.getVersionInformation().get(VersionInformation.PREVIOUS_VERSION_KEY));
		// Plant and its attribute were renamed to the version 2 IRIs along with the rest.
		Concept plant = back.findConcept(f.createIRI("http://test.org/plants;version=2#Plant"));
		assertEquals("http://test.org/plants;version=2#height",
				((Attribute) plant.listAttributes().iterator().next()).getIdentifier().toString());
		String log = back.getChangeLog();
		// The log opens with the ontology ID change, then further change entries that include
		// Plant's rename.
		assertTrue(log, log.startsWith("changeOntologyID(_\"http://test.org/plants;version=1\", _\"http://test.org/plants;version=2\")\nchange"));
		assertTrue(log, log.indexOf("changeConceptID(_\"http://test.org/plants;version=1#Plant\", _\"http://test.org/plants;version=2#Plant\")") > 0);
	}
}
