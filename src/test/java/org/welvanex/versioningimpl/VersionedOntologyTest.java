/*
 * Before each test, builds one small versioned ontology: two concepts in a hierarchy, a typed
 * attribute, an instance with a value, a relation with an instance, and an axiom. It then checks
 * versioning end to end. A commit freezes the current identifier, and the first edit after it
 * moves the ontology and every entity IRI to the next version. setChanged and dropChanges move
 * forward or back explicitly. The change log, the old-to-new mapping and the mapping comments
 * record what an edit session did. assertVersion checks that all seven identifiers and the default
 * namespace carry a given suffix.
 */
package org.welvanex.versioningimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.welvanex.mediation.language.objectModel.MappingDocument;
import org.welvanex.mediation.language.objectModel.MappingRule;
import org.welvanex.ontology.Attribute;
import org.welvanex.ontology.Axiom;
import org.welvanex.ontology.Concept;
import org.welvanex.ontology.Instance;
import org.welvanex.ontology.Parameter;
import org.welvanex.ontology.Relation;
import org.welvanex.ontology.RelationInstance;
import org.welvanex.versioning.ChangeLog;
import org.welvanex.versioning.VersionIdentifier;
import org.welvanex.versioning.VersionInformation;
import org.welvanex.versioning.VersionedOntology;
import org.welvanex.versioning.VersionedOntology.MappingComment;
import org.welvanex.versioning.Versioning;
import org.welvanex.versioning.VersioningIRIPattern;
import org.welvanex.versioningimpl.common.WSMOFactoryImpl;
import org.wsmo.common.IRI;
import org.wsmo.common.Identifier;
import org.wsmo.factory.DataFactory;
import org.wsmo.factory.Factory;

/**
 * Commit, the next version on the first change after a commit, setChanged and dropChanges,
 * through the factory as the programs build it.
 */
public class VersionedOntologyTest {

	/**
	 * The base IRI. A version suffix is appended to it, and entity IRIs add a fragment after the
	 * suffix.
	 */
	static final String O = "http://example.com/o";

	WSMOFactoryImpl f;
	DataFactory df = Factory.createDataFactory(null);
	VersionedOntology o;
	Concept person, manager;
	Attribute name;
	Instance ann;
	Relation knows;
	RelationInstance k1;
	Axiom ax;

	@Before
	public void buildOntology() throws Exception {
		Map m = new HashMap();
		m.put("provider", WSMOFactoryImpl.class.getName());
		f = (WSMOFactoryImpl) Factory.createWsmoFactory(m);
		f.clearObjectCache();
		o = Versioning.createVersionedOntology(f, f.createIRI(O));
		// The default namespace is rewritten with each version along with the entity IRIs, as
		// assertVersion checks.
		o.setDefaultNamespace(f.createIRI(O + "#"));
		person = f.createConcept(f.createIRI(O + "#Person"));
		o.addConcept(person);
		name = person.createAttribute(f.createIRI(O + "#name"));
		name.addType(df.createWsmlDataType("http://www.wsmo.org/wsml/wsml-syntax#string"));
		manager = f.createConcept(f.createIRI(O + "#Manager"));
		o.addConcept(manager);
		manager.addSuperConcept(person);
		ann = f.createInstance(f.createIRI(O + "#ann"), person);
		o.addInstance(ann);
		ann.addAttributeValue(name.getIdentifier(), df.createWsmlString("Ann"));
		knows = f.createRelation(f.createIRI(O + "#knows"));
		o.addRelation(knows);
		// Parameter 0 of knows is typed by Person, so the relation refers to a concept that is
		// renamed too.
		knows.createParameter((byte) 0).addType(person);
		k1 = f.createRelationInstance(f.createIRI(O + "#k1"), knows);
		o.addRelationInstance(k1);
		k1.setParameterValue((byte) 0, ann);
		ax = f.createAxiom(f.createIRI(O + "#ax"));
		o.addAxiom(ax);
		ax.addDefinition(Factory.createLogicalExpressionFactory(null).createLogicalExpression("?x memberOf Person"));
	}

	/**
	 * For a suffix such as "-v1", expects the ontology IRI O-v1, each entity IRI O-v1#local and
	 * that namespace as default. The empty suffix stands for the bare base.
	 */
	private void assertVersion(String v) {
		String ns = O + v + "#";
		assertEquals(O + v, o.getIdentifier().toString());
		Identifier[] ids = { person.getIdentifier(), manager.getIdentifier(), name.getIdentifier(), ann.getIdentifier(),
				knows.getIdentifier(), k1.getIdentifier(), ax.getIdentifier() };
		String[] local = { "Person", "Manager", "name", "ann", "knows", "k1", "ax" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(ns + local[i], ids[i].toString());
		assertEquals(ns, o.getDefaultNamespace().getIRI().toString());
		// The attribute value must survive renaming even though it is keyed by an attribute
		// identifier that also changed.
		assertEquals(1, ann.listAttributeValues(name.getIdentifier()).size());
	}

	@Test
	public void firstChangeAfterCommitStartsTheNextVersion() throws Exception {
		VersioningIRIPattern p = new VersioningIRIPattern(O + "{-v$ver}");
		// NO_VERSION under the pattern leaves the bare base IRI, as assertVersion("") confirms.
		Versioning.commit(o, VersionIdentifier.NO_VERSION, p, new HashMap());
		assertTrue(o.isCommitted());
		assertVersion("");

		// Any edit after a commit, here a new attribute, starts version 1 and clears the committed
		// flag.
		person.createAttribute(f.createIRI(O + "#birthday"));
		assertFalse(o.isCommitted());
		assertEquals("1", o.getVersionIdentifier().getID());
		assertVersion("-v1");
		assertEquals(2, person.listAttributes().size());
		// The namespace in use before the change stays reachable under the prefix oldns1.
		assertEquals(O + "#", o.findNamespace("oldns1").getIRI().toString());
		// Version information records the previous ontology IRI and the pattern string.
		assertEquals(O, o.getVersionInformation().get(VersionInformation.PREVIOUS_VERSION_KEY));
		assertEquals(p.getPatternString(), o.getVersionInformation().get(VersionInformation.VERSIONING_PATTERN_KEY));

		// A commit without arguments keeps the current ID, "1", and stamps a date.
		assertEquals("1", o.commit(new HashMap()).getID());
		assertTrue(VersionInformation.getDate(o.getVersionInformation()) != null);
		// The next edit moves to version 2, and the previous version key now names the -v1 IRI.
		o.addConcept(f.createConcept(f.createIRI(O + "#Employee")));
		assertVersion("-v2");
		assertEquals(3, o.listConcepts().size());
		assertEquals(O + "-v1", o.getVersionInformation().get(VersionInformation.PREVIOUS_VERSION_KEY));
	}

	@Test
	public void dropChangesReturnsToTheLastCommit() throws Exception {
		IRI title = f.createIRI("http://purl.org/dc/elements/1.1#title");
		// This NFP value is set before the commit, so it belongs to the state that dropChanges
		// must restore.
		person.addNFPValue(title, df.createWsmlString("a"));
		o.commit(VersionIdentifier.NO_VERSION, new VersioningIRIPattern(O + "{-v$ver}"), new HashMap());
		person.createAttribute(f.createIRI(O + "#birthday"));
		o.removeInstance(ann);
		person.addNFPValue(title, df.createWsmlString("b"));
		// Undoes the added attribute, the removed instance and the second NFP value, and returns
		// all IRIs to the bare base.
		Versioning.dropChanges(o);
		assertTrue(o.isCommitted());
		assertVersion("");
		assertEquals(1, person.listAttributes().size());
		assertEquals(1, o.listInstances().size());
		assertEquals(1, person.listNFPValues(title).size());
		// After a rollback nothing is pending, so the change log is empty.
		assertEquals("", o.getChangeLog());

		// An ontology that was never committed has no saved state, so dropChanges returns it to
		// empty.
		VersionedOntology never = f.createVersionedOntology(f.createIRI("http://example.com/never"));
		never.addConcept(f.createConcept(f.createIRI("http://example.com/never#C")));
		never.dropChanges();
		assertTrue(never.listConcepts().isEmpty());
	}

	@Test
	public void commitAndSetChangedInTheirThreeForms() throws Exception {
		// without a pattern the default strategy names the version
		o.commit(new VersionIdentifierImpl("1"), new HashMap());
		// The default strategy appends ";version=" and the ID to the ontology IRI, and entity
		// fragments follow that.
		assertEquals(O + ";version=1", o.getIdentifier().toString());
		assertEquals(O + ";version=1#Person", person.getIdentifier().toString());
		// With no argument, setChanged after commit "1" gives "2" and renames the entities to
		// match.
		assertEquals("2", o.setChanged().getID());
		assertEquals(O + ";version=2#ann", ann.getIdentifier().toString());
		// An explicit identifier makes setChanged jump straight to 5, skipping 3 and 4.
		o.setChanged(new VersionIdentifierImpl("5"));
		assertEquals(O + ";version=5", o.getIdentifier().toString());
		// Adding a pattern switches naming from the default strategy to the pattern for this and
		// later versions.
		o.setChanged(new VersionIdentifierImpl("7"), new VersioningIRIPattern(O + "{-v$ver}"));
		assertVersion("-v7");
		o.commit(new VersionIdentifierImpl("8"), new HashMap());
		assertVersion("-v8");
		assertTrue(Versioning.isCommitted(o));
		// The pattern set earlier still names the version, so the step from the committed 8 gives
		// -v9.
		assertEquals("9", Versioning.setChanged(o).getID());
		assertVersion("-v9");
	}

	@Test
	public void changeLogMappingAndComments() throws Exception {
		o.commit(VersionIdentifier.NO_VERSION, new VersioningIRIPattern(O + "{-v$ver}"), new HashMap());
		Attribute birthday = person.createAttribute(f.createIRI(O + "#birthday"));
		birthday.setMinCardinality(1);
		birthday.setMaxCardinality(1);
		name.setConstraining(true);
		o.addConcept(f.createConcept(f.createIRI(O + "#Employee")));
		Instance bob = f.createInstance(f.createIRI(O + "#bob"));
		o.addInstance(bob);
		// An instance added and removed in the same session must leave no trace in the log.
		o.removeInstance(bob);
		knows.getParameter((byte) 0).addType(manager);
		// Manager is dropped after a parameter type was pointed at it.
		o.removeConcept(manager);
		// Setting the relation and the parameter value again still counts as an edit; the comments
		// checked below expect a changeRelationInstanceParameterValue entry.
		k1.setRelation(knows);
		k1.setParameterValue((byte) 0, ann);
		o.addNFPValue(f.createIRI("http://purl.org/dc/elements/1.1#title"), df.createWsmlString("Org"));

		String raw = VersionInformation.getChangeLog(o.getVersionInformation());
		// The raw log in version information holds the Employee concept exactly once, since
		// indexOf equals lastIndexOf.
		assertEquals(raw, raw.indexOf("#Employee\", "), raw.lastIndexOf("#Employee\", "));
		// The canonical log begins with the ontology ID change and is unchanged by canonicalize.
		// It drops the bob entries, versioning-internal IRIs and the raw Employee pair.
		String log = o.getChangeLog();
		assertTrue(log, log.startsWith("changeOntologyID(_\"" + O + "\", _\"" + O + "-v1\")\n"));
		assertEquals(log, ChangeLog.canonicalize(log));
		assertFalse(log, log.contains("bob") || log.contains("versioning#") || log.contains("#Employee\", "));
		// Setting min and max separately must yield one merged cardinality entry carrying both
		// values, 1, 1.
		assertEquals(log, log.indexOf("changeAttributeCardinality"), log.lastIndexOf("changeAttributeCardinality"));
		assertTrue(log, log.contains("changeAttributeCardinality(_\"" + O + "-v1#Person\", _\"" + O + "-v1#birthday\", 1, 1)"));

		// The mapping runs from the committed IRI to the new one, with one rule per entity that
		// existed at commit and still exists. That gives six rules: the dropped Manager and the
		// new birthday and Employee get none.
		MappingDocument mapping = Versioning.getMapping(o);
		assertEquals(O, mapping.getSourceOntology().toString());
		assertEquals(O + "-v1", mapping.getTargetOntology().toString());
		Set rules = new HashSet(mapping.listRules());
		String[][] renamed = { { "Concept", "Person" }, { "Attribute", "name" }, { "Relation", "knows" },
				{ "Instance", "ann" }, { "RelationInstance", "k1" }, { "Axiom", "ax" } };
		assertEquals(rules.toString(), renamed.length, rules.size());
		for (int i = 0; i < renamed.length; i++)
			assertTrue(rules.toString(), rules.contains(new MappingRule(renamed[i][0], f.createIRI(O + "#" + renamed[i][1]),
					f.createIRI(O + "-v1#" + renamed[i][1]))));

		Map severities = new HashMap(), targets = new HashMap();
		for (Iterator it = Versioning.getMappingComments(o).iterator(); it.hasNext();) {
			MappingComment c = (MappingComment) it.next();
			// Keys each comment by its text before the first parenthesis, so "dropConcept(...)"
			// becomes dropConcept. Severity is stored, and so is the target's kind, or null when
			// there is no target.
			String entry = c.comment.indexOf('(') < 0 ? c.comment : c.comment.substring(0, c.comment.indexOf('('));
			severities.put(entry, new Integer(c.severity));
			targets.put(entry, c.target == null ? null : c.target.getKind());
		}
		assertTrue(log, log.contains("dropConcept(_\"" + O + "#Manager\")"));
		// Row 0 of expected must have warning severity and row 1 info. Each row alternates an
		// entry name with its expected target kind.
		int[] warnings = { MappingComment.SEVERITY_WARNING, MappingComment.SEVERITY_INFO };
		String[][] expected = { { "dropConcept", null, "changeAttributeCardinality", null, "changeAttributeRangeInterpretation",
				"Attribute", "addRelationParameterType", "Relation" }, { "addAttribute", null, "addConcept", null, "addEntityNFP", null,
				"changeRelationInstanceParameterValue", "RelationInstance" } };
		for (int k = 0; k < expected.length; k++)
			for (int i = 0; i < expected[k].length; i += 2) {
				assertEquals(expected[k][i], new Integer(warnings[k]), severities.get(expected[k][i]));
				assertEquals(expected[k][i], expected[k][i + 1], targets.get(expected[k][i]));
			}
	}

	@Test
	public void parametersLeftOpenOrRemovedKeepTheirPlaces() throws Exception {
		// Creating parameter 2 leaves position 1 open between the existing positions 0 and 2.
		Parameter third = knows.createParameter((byte) 2);
		k1.setParameterValue((byte) 2, df.createWsmlString("x"));
		o.commit(new HashMap());
		// Removing the open position 1 shifts the later parameter and its instance value down by
		// one.
		knows.removeParameter((byte) 1);
		assertSame(third, knows.getParameter((byte) 1));
		assertEquals(df.createWsmlString("x"), k1.getParameterValue((byte) 1));
		third.setConstraining(true);
		// The entry uses the shifted position 1 under the default ";version=1" name, since this
		// commit had no pattern.
		assertTrue(o.getChangeLog(), o.getChangeLog().contains("changeRelationParameterRangeInterpretation(_\"" + O + ";version=1#knows\", 1, "));
		// Rollback restores the open slot at 1 and puts the parameter and its value back at 2.
		o.dropChanges();
		assertNull(knows.getParameter((byte) 1));
		assertSame(third, knows.getParameter((byte) 2));
		assertEquals(df.createWsmlString("x"), k1.getParameterValue((byte) 2));
	}
}
