/*
 * Builds a WSML parser and serializer through Factory from one shared settings map and keeps them
 * in static fields, then parses inline ontology text and prints it back along with details of its
 * entities. main must run first, because defaultTest, parsingTest and printOntology all read the
 * static parser and serializer. defaultTest walks the concepts and instances of FILE, printing
 * their counts and object identities. parsingTest takes the first attribute value of the first
 * instance in FILE2 and prints its runtime class and interfaces.
 */
package org.welvanex.versioningimpl.test;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.welvanex.ontology.Attribute;
import org.welvanex.ontology.Concept;
import org.welvanex.ontology.Instance;
import org.welvanex.versioningimpl.io.parser.VersionedParserImpl;
import org.wsmo.common.TopEntity;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.factory.Factory;
import org.wsmo.factory.LogicalExpressionFactory;
import org.wsmo.factory.WsmoFactory;
import org.wsmo.wsml.Parser;
import org.wsmo.wsml.ParserException;
import org.wsmo.wsml.Serializer;

import com.ontotext.wsmo4j.parser.wsml.ParserImpl;
import com.ontotext.wsmo4j.serializer.wsml.WSMLSerializerImpl;

public class Wsmo4jTest {
	
	private static Serializer serializer;
	private static Parser parser;
	private static WsmoFactory f;
	
	
	

	private static final String FILE = 
		"namespace {_\"http://example.com/#\"} " +
		"ontology bar " +
		"  concept blah subConceptOf blah2 " +
		"   foo ofType _string " +
		" instance s memberOf blah " +
		"   foo hasValue \"bar\" " +
		" concept blah2 ";

	private static final String FILE2 = 
		"namespace {_\"http://example.com/#\"} " +
		"ontology bar " +
		"  " +
		"instance s " +
		"   foo hasValue _\"http://www.w3.org/2001/XMLSchema#date\"( 2005 , 12 , 12 )";
	
	public static void main(String[] args) throws Exception {
		Map m = new HashMap();
		// The logical expression factory is created while m is still empty, so none of the keys
		// added below reach it.
		LogicalExpressionFactory lef = Factory.createLogicalExpressionFactory(m);
		m.put("le_factory", lef);
		// f is also handed to the parser and serializer through the "wsmo_factory" key.
		f = Factory.createWsmoFactory(null);
		m.put("wsmo_factory", f);
		m.put("provider", VersionedParserImpl.class.getName());

		// The "provider" key set just above is replaced, so the parser below is built from
		// ParserImpl.
		m.put("provider", ParserImpl.class.getName());

        parser = Factory.createParser(m);
		// Only "provider" changes here, so the serializer gets the same "le_factory" and
		// "wsmo_factory" entries as the parser.
		m.put("provider", WSMLSerializerImpl.class.getName());

        serializer = Factory.createSerializer(m);
		
		parsingTest();
	}
	
	
	private static void defaultTest() throws IOException, ParserException, InvalidModelException {
		TopEntity o = parser.parse(new StringReader(FILE))[0];
		
		org.welvanex.ontology.Ontology ont = null;
		
		if (o instanceof org.welvanex.ontology.Ontology) {
			ont = (org.welvanex.ontology.Ontology)o;
			printOntology(ont);
		}
		
		Iterator it = ont.listConcepts().iterator();
		
		while (it.hasNext()) {
			Concept c = (Concept)it.next();
			System.out.println("concept " + c.getIdentifier().toString());
			System.out.println("supers " + c.listSuperConcepts().size());
			System.out.println("subs   " + c.listSubConcepts().size());
			System.out.println("attrs  " + c.listAttributes().size());
			// The identity hash lets this concept object be compared with the one reached through
			// an instance's membership further down.
			System.out.println("class " + c.getClass() + "@" +  System.identityHashCode(c));
		}
		
		it = ont.listInstances().iterator();
		
		while (it.hasNext()) {
			Instance i = (Instance)it.next();
			System.out.println("instance " + i.getIdentifier().toString());
			// With FILE, s is a member of blah, whose only declared attribute is foo, set once to
			// "bar".
			Concept c = (Concept)i.listConcepts().iterator().next();
			System.out.println("member of " + c.getIdentifier().toString());
			System.out.println("class " + c.getClass() + "@" +  System.identityHashCode(c));
			Attribute a = (Attribute)c.listAttributes().iterator().next();
			System.out.println("attr " + a.getIdentifier().toString() + 
							   " values " + i.listAttributeValues(a.getIdentifier()).size());
		}
	}	
	
	private static void parsingTest() throws IOException, ParserException, InvalidModelException {
		TopEntity o = parser.parse(new StringReader(FILE2))[0];
		
		org.welvanex.ontology.Ontology ont = null;
		
		if (o instanceof org.welvanex.ontology.Ontology) {
			ont = (org.welvanex.ontology.Ontology)o;
			printOntology(ont);
		}
		
		Instance i = (Instance)ont.listInstances().iterator().next();
		// listAttributeValues() maps each attribute to a Set of values, and this takes the first
		// value of the first attribute. In FILE2 that is foo's date value built from 2005, 12 and
		// 12, and the lines below print which class and interfaces the parser gave it.
		Instance x = (Instance)((Set)i.listAttributeValues().values().iterator().next()).iterator().next();
		System.out.println("x class " + x.getClass());
		Class[] cls = x.getClass().getInterfaces();
		for (int j = 0; j  < cls.length; j++) {
			System.out.println("x interface " + cls[j]);
		}
		
		System.out.println("x id: >>"+ x.getIdentifier() + "<<");
		
	}
	

	
	private static void printOntology(org.welvanex.ontology.Ontology ont) {
		// The whole ontology is serialized into the buffer first, and the buffer is then printed
		// in one call.
		StringBuffer buf = new StringBuffer();
		
		serializer.serialize(new TopEntity[]{ont}, buf);
		
		System.out.println(buf);
	}


}
