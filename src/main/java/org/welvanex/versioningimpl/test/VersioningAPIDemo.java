package org.welvanex.versioningimpl.test;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.welvanex.ontology.Attribute;
import org.welvanex.ontology.Concept;
import org.welvanex.ontology.Ontology;
import org.welvanex.versioning.VersionIdentifier;
import org.welvanex.versioning.Versioning;
import org.welvanex.versioning.VersioningIRIPattern;
import org.welvanex.versioningimpl.common.WSMOFactoryImpl;
import org.welvanex.versioningimpl.io.parser.VersionedParserImpl;
import org.wsmo.common.TopEntity;
import org.wsmo.factory.DataFactory;
import org.wsmo.factory.Factory;
import org.wsmo.factory.WsmoFactory;
import org.wsmo.wsml.Parser;
import org.wsmo.wsml.Serializer;

import com.ontotext.wsmo4j.serializer.wsml.WSMLSerializerImpl;

/**
 * This class demonstrates the versioning API. 
 *
 */
public class VersioningAPIDemo {

    private static Serializer serializer;
    private static final String FILE =
        "namespace {_\"http://example.com/Workplace#\"}                     \n" +
        "ontology _\"http://example.com/Workplace\"                                       \n" +
        "  concept Person                                         \n" +
        "    name ofType _string                                  \n" +
        "    boss ofType Manager                                  \n" +
        "  concept Manager subConceptOf Person                      ";

    
	/**
	 * Parses FILE with the versioned parser, commits it, then applies one change per step and
	 * prints the ontology after each step.
	 */
	public static void main(String[] args) throws Exception {
		Map m = new HashMap();
		m.put("le_factory", Factory.createLogicalExpressionFactory(new HashMap()));
		m.put("provider", VersionedParserImpl.class.getName());
		Parser parser = Factory.createParser(m);
		TopEntity[] entities = parser.parse(new StringReader(FILE));
		
		// The cleared map holds only "provider" from here on. Below the same key is replaced, so
		// the serializer is also built from a one-entry map.
		m.clear();
		m.put("provider", WSMOFactoryImpl.class.getName());
		
		WsmoFactory factory = Factory.createWsmoFactory(m);
		DataFactory df = Factory.createDataFactory(null);
	
		// These asserts are checked only when the JVM runs with -ea; otherwise a wrong parse
		// result shows up later as a ClassCastException.
		assert entities.length == 1;
		assert entities[0] instanceof Ontology;
		assert Versioning.isVersioned((Ontology)entities[0]);
		assert !Versioning.isCommitted((Ontology)entities[0]);
	
		//configure serializer
		m.put("provider", WSMLSerializerImpl.class.getName());
		// printOntology reads this static field, so it must be set before the first print.
		serializer = Factory.createSerializer(m);
		
		Ontology ontology = (Ontology)entities[0];
		Versioning.commit(ontology, VersionIdentifier.NO_VERSION, 
				new VersioningIRIPattern("http://example.com/Workplace{-v$ver}"), 
				new HashMap());
	
		printOntology("initial workplace ontology", ontology);
	
		// Person or Manager, whichever listConcepts returns first; it depends on that collection's
		// iteration order.
		Concept concept = (Concept)ontology.listConcepts().iterator().next();
	
		concept.createAttribute(factory.createIRI("http://example.com/Workplace#birthday"));
	
		printOntology("introduced a new attribute - birthday", ontology);
	
		Versioning.dropChanges(ontology);
		
		printOntology("changes dropped", ontology);
		
		Attribute att = concept.createAttribute(factory.createIRI("http://example.com/Workplace#birthday"));
		att.addType(df.createWsmlDataType("http://www.wsmo.org/wsml/wsml-syntax#date"));
		
		// This is the two-argument commit, with no version identifier or IRI pattern, unlike the
		// first commit.
		Versioning.commit(ontology, new HashMap());
	
		printOntology("birthday reintroduced and committed", ontology);
	
		att = concept.createAttribute(factory.createIRI("http://example.com/Workplace#salary"));
		att.addType(df.createWsmlDataType("http://www.wsmo.org/wsml/wsml-syntax#float"));
		
		// No commit follows, so the run ends with the salary attribute uncommitted.
		printOntology("adding new attribute - salary", ontology);

}

	/**
	 * Prints a headed serialization of the ontology, then blocks on System.in so each step can be
	 * read before the next. At end of input read returns -1 at once and there is no pause.
	 */
	private static void printOntology(String message, Ontology ontology) {
		System.out.println("\n----------- " + message +  " -----------\n");
		StringBuffer buf = new StringBuffer();
		serializer.serialize(new TopEntity[] { ontology }, buf);
		System.out.println(buf);
	    try {
            System.in.read();
        } catch (IOException e) {
            e.printStackTrace();
        }
	
	}



}
