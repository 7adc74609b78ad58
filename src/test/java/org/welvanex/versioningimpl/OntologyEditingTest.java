/*
 * Exercises editing on an OntologyImpl from the versioning factory. Each link set from one side
 * must show on the other: superconcept and subconcept, an instance and its concepts, superrelation
 * and subrelation, a relation and its instances. Removing a link undoes both sides. Attributes are
 * get-or-create by IRI, and parameters by position. The last test commits first, then expects
 * entities from the default factory and unknown identifiers to be refused with
 * IllegalArgumentException while the committed flag stays set.
 */
package org.welvanex.versioningimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.welvanex.logicalexpression.LogicalExpression;
import org.welvanex.ontology.Attribute;
import org.welvanex.ontology.Axiom;
import org.welvanex.ontology.Concept;
import org.welvanex.ontology.Instance;
import org.welvanex.ontology.Parameter;
import org.welvanex.ontology.Relation;
import org.welvanex.ontology.RelationInstance;
import org.welvanex.versioningimpl.common.WSMOFactoryImpl;
import org.welvanex.versioningimpl.ontology.OntologyImpl;
import org.wsmo.common.IRI;
import org.wsmo.factory.DataFactory;
import org.wsmo.factory.Factory;
import org.wsmo.factory.WsmoFactory;

/**
 * Editing a versioned ontology: the links kept on both sides, and the arguments it refuses.
 */
public class OntologyEditingTest {

	/**
	 * Set anew in createOntology before each test; iri reads it, so iri only works after that
	 * setup.
	 */
	WSMOFactoryImpl f;
	/**
	 * The default data factory, made once per test instance, supplies the WSML data values and
	 * types.
	 */
	DataFactory df = Factory.createDataFactory(null);
	OntologyImpl o;

	@Before
	public void createOntology() {
		Map m = new HashMap();
		m.put("provider", WSMOFactoryImpl.class.getName());
		f = (WSMOFactoryImpl) Factory.createWsmoFactory(m);
		f.clearObjectCache();
		// Made through the factory directly rather than the Versioning helper; the cast relies on
		// the factory returning OntologyImpl.
		o = (OntologyImpl) f.createVersionedOntology(iri("o"));
	}

	/**
	 * Builds an IRI in the test namespace; "A" gives the base IRI with fragment A.
	 */
	IRI iri(String local) {
		return f.createIRI("http://example.com/o#" + local);
	}

	@Test
	public void conceptsAttributesAndInstancesStayLinked() throws Exception {
		Concept a = f.createConcept(iri("A")), b = f.createConcept(iri("B"));
		o.addConcept(a);
		o.addConcept(b);
		// Only the subconcept side is set, and the superconcept's list of subconcepts must follow.
		b.addSuperConcept(a);
		assertTrue(a.listSubConcepts().contains(b));
		// Removing from the super side also clears the sub side's superconcepts.
		a.removeSubConcept(b);
		assertTrue(b.listSuperConcepts().isEmpty());

		Attribute att = a.createAttribute(iri("size"));
		// A second createAttribute with the same IRI returns the existing attribute instead of
		// adding another.
		assertSame(att, a.createAttribute(iri("size")));
		assertSame(a, att.getConcept());
		att.setMinCardinality(1);
		att.setMaxCardinality(3);
		att.setTransitive(true);
		att.setInverseOf(iri("sizeOf"));
		assertEquals(3, att.getMaxCardinality());
		assertEquals(iri("sizeOf"), att.getInverseOf());
		a.removeAttribute(att);
		assertTrue(a.listAttributes().isEmpty());

		Instance i = f.createInstance(iri("i"));
		o.addInstance(i);
		a.addInstance(i);
		assertTrue(i.listConcepts().contains(a));
		i.addConcept(b);
		assertTrue(b.listInstances().contains(i));
		i.removeConcept(a);
		assertFalse(a.listInstances().contains(i));
		i.addAttributeValue(iri("size"), df.createWsmlInteger(java.math.BigInteger.TEN));
		// Two different values under one attribute IRI are both kept, giving two for "size".
		i.addAttributeValue(iri("size"), df.createWsmlInteger(java.math.BigInteger.ONE));
		assertEquals(2, i.listAttributeValues(iri("size")).size());
		i.removeAttributeValue(iri("size"), df.createWsmlInteger(java.math.BigInteger.TEN));
		// With the value ten removed, the unfiltered list counts one value across all attributes.
		assertEquals(1, i.listAttributeValues().size());
		// An attribute with no values yields an empty collection rather than null.
		assertTrue(i.listAttributeValues(iri("colour")).isEmpty());
		// The instance and concept IRIs each find one entity, so the sum is 1 + 1 = 2.
		assertEquals(2, o.findEntity(iri("i")).size() + o.findEntity(iri("A")).size());
	}

	@Test
	public void relationsParametersInstancesAndAxioms() throws Exception {
		Relation r = f.createRelation(iri("r")), s = f.createRelation(iri("s"));
		o.addRelation(r);
		o.addRelation(s);
		s.addSuperRelation(r);
		assertTrue(r.listSubRelations().contains(s));
		// Creating position 1 first leaves position 0 open; asking again for position 1 returns
		// the same parameter.
		Parameter p2 = r.createParameter((byte) 1);
		assertSame(p2, r.createParameter((byte) 1));
		// Position 0 was never created, so its slot in the list is null.
		assertNull(r.listParameters().get(0));
		p2.setConstraining(true);
		p2.addType(df.createWsmlDataType("http://www.wsmo.org/wsml/wsml-syntax#string"));
		assertEquals(1, p2.listTypes().size());

		RelationInstance ri = f.createRelationInstance(iri("ri"), r);
		o.addRelationInstance(ri);
		assertTrue(r.listRelationInstances().contains(ri));
		// The relation instance gets one value slot per parameter position: two here, counting the
		// open position 0.
		assertEquals(2, ri.listParameterValues().size());
		ri.setParameterValue((byte) 1, df.createWsmlString("x"));
		assertEquals(df.createWsmlString("x"), ri.getParameterValue((byte) 1));
		r.removeParameter(p2);
		// Removing the parameter at position 1 shortens the instance's value list from two to one.
		assertEquals(1, ri.listParameterValues().size());

		Axiom ax = f.createAxiom(iri("ax"));
		o.addAxiom(ax);
		LogicalExpression le = Factory.createLogicalExpressionFactory(null).createLogicalExpression("?x memberOf A");
		ax.addDefinition(le);
		assertEquals(1, ax.listDefinitions().size());
		ax.removeDefinition(le);
		assertTrue(ax.listDefinitions().isEmpty());
		// The axiom is removed by identifier, after which findAxiom answers null.
		o.removeAxiom(iri("ax"));
		assertNull(o.findAxiom(iri("ax")));
	}

	@Test
	public void refusesWhatItCannotVersion() throws Exception {
		// Committing first means the refusals below are checked on a committed ontology, and none
		// may clear the flag.
		o.commit(new HashMap());
		WsmoFactory plain = Factory.createWsmoFactory(null);
		try {
			// A concept made by the default factory is not a versioned entity and is rejected.
			o.addConcept(plain.createConcept(iri("P")));
			fail("accepted an unversioned concept");
		} catch (IllegalArgumentException expected) {
		}
		assertTrue(o.isCommitted());
		try {
			// Removing an identifier the ontology does not hold throws rather than being ignored.
			o.removeConcept(iri("unknown"));
			fail("removed an unknown concept");
		} catch (IllegalArgumentException expected) {
		}
		try {
			o.addInstance(plain.createInstance(iri("i")));
			fail("accepted an unversioned instance");
		} catch (IllegalArgumentException expected) {
		}
	}
}
