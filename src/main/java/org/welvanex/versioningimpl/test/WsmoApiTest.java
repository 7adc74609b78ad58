/*
 * Exercises the versioned parser and serializer on WSML ontologies. main builds a versioned text
 * parser, an XML parser and a versioned serializer from one shared settings map, then builds a
 * separate WSMO factory, and stores all of them in static fields that the test methods read. Each
 * test parses an ontology from a file or from the inline FILE, then inspects or changes it:
 * committing versions, handling IRIs through a version pattern, adding and removing instances,
 * counting instances per concept, or repeating parse and serialize. Between steps it prints the
 * serialized result. main ends by running standardVersionTest.
 */
package org.welvanex.versioningimpl.test;

import java.io.FileReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.welvanex.ontology.Concept;
import org.welvanex.ontology.Instance;
import org.welvanex.versioning.VersionedOntology;
import org.welvanex.versioning.Versioning;
import org.welvanex.versioning.VersioningIRIPattern;
import org.welvanex.versioningimpl.VersionIdentifierImpl;
import org.welvanex.versioningimpl.common.WSMOFactoryImpl;
import org.welvanex.versioningimpl.io.parser.VersionedParserImpl;
import org.welvanex.versioningimpl.io.parser.VersionedSerializerImpl;
import org.wsmo.common.TopEntity;
import org.wsmo.factory.Factory;
import org.wsmo.factory.LogicalExpressionFactory;
import org.wsmo.factory.WsmoFactory;
import org.wsmo.wsml.Parser;
import org.wsmo.wsml.Serializer;

import com.ontotext.wsmo4j.parser.xml.WsmlXmlParser;

public class WsmoApiTest {
	
	private static Serializer serializer;
	private static Parser parser;
	private static Parser xmlparser;
	private static WsmoFactory f;
	
	

	//test file
	private static final String FILE = 
		"namespace {_\"http://example.com/\", " +
		"    ns _\"http://example.com/other/#\", " +
		"    vers _\"http://wsmo.org/ontologies/versioning#\"} " +
		"ontology _\"bar\" " +
		"  concept blah " +
		"   foo ofType ns#blah2 " +
		"    foo2  inverseOf ( foo ) ofType ns#blah2 " +
		"  concept _\"http://foo/blah3\" " +
		"  instance baz memberOf blah " +
		"   foo hasValue 10 " +
		"   blabla hasValue 30 " +
		"   blabla hasValue 20 " +
		"   blabla hasValue 40 " +
		"   blabla hasValue 50";


    
	public static void main(String[] args) throws Exception {
		
		Map m = new HashMap();
		// lef is created from the map while it is still empty, before any key is added.
		LogicalExpressionFactory lef = Factory.createLogicalExpressionFactory(m);
		m.put("le_factory", lef);
		WsmoFactory wf = Factory.createWsmoFactory(null);
		m.put("wsmo_factory", wf);
		m.put("provider", VersionedParserImpl.class.getName());

        parser = Factory.createParser(m);
		
		// The XML parser receives the same "le_factory" and "wsmo_factory" entries as the text
		// parser and differs only in provider.
		m.put("provider", WsmlXmlParser.class.getName());

        xmlparser = Factory.createParser(m);
		m.put("provider", VersionedSerializerImpl.class.getName());

        serializer = Factory.createSerializer(m);
		
		
		// Clearing the map means f is built from the provider key alone, so f is a different
		// factory from wf, which the parsers and serializer received.
		m.clear();
		
        m.put("provider", WSMOFactoryImpl.class.getName());
        f = Factory.createWsmoFactory(m);
		standardVersionTest();
	}
	
	
	private static void standardVersionTest() throws Exception {
		VersionedOntology ontology;
		// The reader is closed when the block ends, after parsing. The cast relies on the
		// versioned parser returning a VersionedOntology as the first entity.
		try (FileReader in = new FileReader("/home/tester/cvs/new/test/test/d16-example.wsml")) {
			ontology = (VersionedOntology)parser.parse(in)[0];
		}
		
		assert (ontology != null);
		System.out.println("----------------------- initial, just after parsing");
		printOntology(ontology);
		
		Iterator it = ontology.listConcepts().iterator();
		
		assert !ontology.isCommitted();
		System.out.println("----------------------- commit");
		// The assert above requires an uncommitted ontology, so this is its first commit. Here
		// null is passed as the options map, while versionPatternTest passes empty HashMaps.
		ontology.commit(null);
		ontology.setChanged();
		
		printOntology(ontology);
		
		System.out.println("----------------------- add attr blah, set version id to 1.0");
	}
	
	private static void versionPatternTest() throws Exception {
		VersionedOntology ontology = (VersionedOntology)parser.parse
				(new FileReader("/home/tester/work/tmp/dateTime.wsml"))[0];
		assert (ontology != null);
		System.out.println("----------------------- initial, just after parsing");
		printOntology(ontology);
		
		assert !ontology.isCommitted();
		
		// The version identifier "1.0" comes from f, and {-v$ver} in the pattern marks where the
		// version sits in the ontology IRI. Three commits in a row follow.
		ontology.setChanged(Versioning.createVersionIdentifier(f, "1.0"), 
				new VersioningIRIPattern("http://www.wsmo.org/ontologies/dateTime{-v$ver}"));
		ontology.commit(new HashMap());
		ontology.commit(new HashMap());
		ontology.commit(new HashMap());
		
		System.out.println("----------------------- commit");
		printOntology(ontology);
	}

	
	private static void iriTest() throws Exception {
		org.welvanex.versioningimpl.common.URIRefImpl i = 
			new org.welvanex.versioningimpl.common.URIRefImpl("http://example.com/foo/");
		System.out.println(i);
		// Derives a new IRI from the plain one, adding version identifier 1.0 and passing null as
		// the third argument.
		i = new org.welvanex.versioningimpl.common.URIRefImpl(i, new VersionIdentifierImpl("1.0"), null);
		System.out.println(i);
		
		VersioningIRIPattern vp = new VersioningIRIPattern("http://example.com/ontology{-v${ver}}");
		System.out.println("without: " + vp.getURIWithoutVersion("http://example.com/ontology-v2#ldkfj"));
		System.out.println("replaced: " + vp.replaceVersionID("http://example.com/ontology-v2#ldkfj", 
										new VersionIdentifierImpl("4.0")));
		System.out.println("id: " + vp.getIRIVersionID("http://example.com/ontology-v9403/43"));
	}
	
	
	private static void instanceDeletionTest() throws Exception {
		VersionedOntology ontology = (VersionedOntology)parser.parse
					(new StringReader(FILE))[0];

		assert (ontology != null);

		printOntology(ontology);
		Iterator it = ontology.listInstances().iterator();
		Instance i = (Instance)it.next();
		assert i != null;
		
		it = ontology.listConcepts().iterator();
		Concept con = (Concept)it.next();
		assert con != null;
		
		System.out.println("----------------------- remove existing instance");
		ontology.removeInstance(i);
		
		printOntology(ontology);
		
		System.out.println("----------------------- add instance blah");
		// i2 is made with f, the factory built in main from WSMOFactoryImpl, not with the factory
		// handed to the parser.
		Instance i2 = f.createInstance(f.createIRI("http://foo/#blah"));
		con.addInstance(i2);
		ontology.addInstance(i2);
		// con.addInstance is called for the same instance twice, once on each side of
		// ontology.addInstance.
		con.addInstance(i2);
		ontology.addNamespace(f.createNamespace("foo", f.createIRI("http://foo/,1/#")));
				
				
		printOntology(ontology);
		
		System.out.println("----------------------- remove instance blah");
		// Removes i2 through the ontology it reports belonging to, which was set by addInstance
		// above, and then from the concept as well.
		i2.getOntology().removeInstance(i2);
		con.removeInstance(i2);
		
		printOntology(ontology);
		
		
	}
	
	//prints the number of instances of every concept
	private static void externalInstancesListTest() throws Exception {
		VersionedOntology ontology = (VersionedOntology)parser.parse
				(new FileReader("/home/tester/work/tmp/d16-example2.wsml"))[0];
		assert (ontology != null);
		
        Iterator it2 = ontology.listConcepts().iterator();
        
        while (it2.hasNext()) {
        	Concept c = (Concept)it2.next();
        	System.out.println(c.getIdentifier().toString());
        	System.out.println(c.listInstances().size());
        }
	}

	private static void conceptDuplicationTest() throws Exception {
		VersionedOntology ont = (VersionedOntology)parser.parse(new StringReader(FILE))[0];
		
		assert (ont != null);
		
		// Runs nine times, for i from 1 to 9. Each round prints the serialization of the previous
		// parse and then parses FILE again into a fresh object, so the ninth parse is never
		// printed.
		for (int i = 1; i < 10; i++) {
			StringBuffer buf = new StringBuffer();
			serializer.serialize(new TopEntity[] { ont }, buf);
			System.out.println("--------------------------- " 
							   + i + ". parsing and serialization");
			System.out.println(buf);
			
			ont = (VersionedOntology)parser.parse(new StringReader(FILE))[0];
		}
	}
	
	private static void printOntology(VersionedOntology ont) {
		System.out.println(serializeOntology(ont));
	}
	
	private static String serializeOntology(VersionedOntology ont) {
		// Serializes the ontology into a buffer and returns it as a string, which printOntology
		// then prints.
		StringBuffer buf = new StringBuffer();
		
		serializer.serialize(new TopEntity[]{ont}, buf);
		
		return buf.toString();
	}


}
