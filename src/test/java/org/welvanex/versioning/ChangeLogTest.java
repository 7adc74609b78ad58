/*
 * Checks ChangeLog's text form: the exact line each entry factory writes, how canonicalize folds a
 * log into an equivalent shorter one, and how getMapping and getMappingComments turn a log into
 * rename rules and per-line comments. Logs are built by joining entry strings, each ending in a
 * newline, and canon asserts that canonicalizing a second time gives the same text.
 */
package org.welvanex.versioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.welvanex.mediation.language.objectModel.MappingDocument;
import org.welvanex.mediation.language.objectModel.MappingRule;
import org.welvanex.ontology.Value;
import org.welvanex.ontology.WsmlDataType;
import org.welvanex.versioning.VersionedOntology.MappingComment;
import org.welvanex.versioningimpl.common.URIRefImpl;
import org.wsmo.common.Identifier;
import org.wsmo.common.UnnumberedAnonymousID;

public class ChangeLogTest {

	private static final URIRefImpl O = id("O"), O1 = id("O1"), C = id("C"), C1 = id("C1"),
			C2 = id("C2"), D = id("D"), K = id("K"), K1 = id("K1"), A = id("A"), A1 = id("A1"),
			A2 = id("A2"), R = id("R");

	private static URIRefImpl id(String local) {
		return new URIRefImpl("http://x#" + local);
	}

	private static String canon(String log) {
		String c = ChangeLog.canonicalize(log);
		assertEquals("stable", c, ChangeLog.canonicalize(c));
		return c;
	}

	@Test
	public void entryFormat() {
		// An entry is the method name with its arguments, an IRI written as _ followed by the
		// quoted IRI, and a trailing newline.
		assertEquals("addConcept(_\"http://x#C\")\n", ChangeLog.addConcept(C));
		Value v = new Value() {
			public String toString() {
				return "a\"b\\c";
			}
		};
		// An anonymous identifier prints as _#, a byte as its number, and a value as its quoted
		// toString with quote and backslash escaped, so a"b\c becomes "a\"b\\c".
		Identifier anon = new UnnumberedAnonymousID() {};
		assertEquals("changeRelationInstanceParameterValue(_\"http://x#R\", _#, 1, \"a\\\"b\\\\c\")\n",
				ChangeLog.changeRelationInstanceParameterValue(R, anon, (byte) 1, v));
		// A null argument is written as null.
		assertEquals("setAttributeInverseOf(_\"http://x#K\", _\"http://x#A\", null)\n",
				ChangeLog.setAttributeInverseOf(K, A, null));
		WsmlDataType string = new WsmlDataType() {
			public org.wsmo.common.IRI getIRI() {
				return id("string");
			}
		};
		assertEquals("addRelationParameterType(_\"http://x#R\", 0, _\"http://x#string\")\n",
				ChangeLog.addRelationParameterType(R, (byte) 0, string));
		// getChangeLogPrefix takes the new id first and gives the ontology rename from the old id
		// to the new.
		assertEquals(ChangeLog.changeOntologyID(O, O1), ChangeLog.getChangeLogPrefix(O1, O));
		// The changelog and date properties produce no entry, while another property with a null
		// entity is written with null.
		assertEquals("", ChangeLog.addEntityNFP(null, VersionInformation.CHANGELOG_IRI, "x"));
		assertEquals("", ChangeLog.dropEntityNFP(null, VersionInformation.DATE_IRI));
		assertEquals("dropEntityNFP(null, _\"http://x#p\", true)\n",
				ChangeLog.dropEntityNFP(null, id("p"), Boolean.TRUE));
	}

	@Test
	public void canonicalAddDropAndRenames() {
		// duplicates, blank lines, trimming
		assertEquals(ChangeLog.addConcept(C), canon(ChangeLog.addConcept(C) + "\n  \n  " + ChangeLog.addConcept(C)));
		// add and drop cancel
		assertEquals(ChangeLog.addSuperConcept(C, D), canon(ChangeLog.addConcept(C)
				+ ChangeLog.addSuperConcept(C, D) + ChangeLog.dropConcept(C)));
		// add of a renamed element: the ID change goes
		assertEquals(ChangeLog.addConcept(C1), canon(ChangeLog.changeConceptID(C, C1) + ChangeLog.addConcept(C1)));
		// drop of a renamed element names its old ID
		assertEquals(ChangeLog.dropConcept(C), canon(ChangeLog.changeConceptID(C, C1) + ChangeLog.dropConcept(C1)));
		// The same holds for attributes: the concept K1 stays and only the attribute id is traced
		// back to A.
		assertEquals(ChangeLog.dropAttribute(K1, A), canon(ChangeLog.changeAttributeID(K1, A, A1)
				+ ChangeLog.dropAttribute(K1, A1)));
		// ... and then cancels an earlier add of the old ID
		assertEquals("", canon(ChangeLog.addConcept(C) + ChangeLog.changeConceptID(C, C1) + ChangeLog.dropConcept(C1)));
	}

	@Test
	public void canonicalIdChangesSettingsAndRest() {
		// chaining merges at the first place, a rename back vanishes
		assertEquals(ChangeLog.changeConceptID(C, C2) + ChangeLog.addConcept(D),
				canon(ChangeLog.changeConceptID(C, C1) + ChangeLog.addConcept(D) + ChangeLog.changeConceptID(C1, C2)));
		assertEquals(ChangeLog.addConcept(D), canon(ChangeLog.changeConceptID(C, C1)
				+ ChangeLog.addConcept(D) + ChangeLog.changeConceptID(C1, C)));
		// Attribute renames chain even when the concept part differs, and the result carries the
		// later concept K1.
		assertEquals(ChangeLog.changeAttributeID(K1, A, A2), canon(ChangeLog.changeAttributeID(K, A, A1)
				+ ChangeLog.changeAttributeID(K1, A1, A2)));
		// a setting replaces an earlier one of the same target, at the new place
		assertEquals(ChangeLog.changeAttributeReflexive(K, A1, true) + ChangeLog.addConcept(D)
				+ ChangeLog.changeAttributeReflexive(K, A, false),
				canon(ChangeLog.changeAttributeReflexive(K, A, true) + ChangeLog.changeAttributeReflexive(K, A1, true)
						+ ChangeLog.addConcept(D) + ChangeLog.changeAttributeReflexive(K, A, false)));
		// comments and unreadable lines are kept
		assertEquals("// note\nnot an entry (\n", canon("  // note \nnot an entry (\n"));
		// renaming into a name renamed before still ends stable (checked in canon)
		canon(ChangeLog.changeConceptID(C, C1) + ChangeLog.changeConceptID(D, C2) + ChangeLog.changeConceptID(C1, D));
	}

	@Test
	public void mappingAndComments() {
		// Renames become rules, while the other entries, the comment and the unreadable line
		// become comments; the axiom rename uses anonymous ids.
		String log = ChangeLog.changeOntologyID(O, O1) + ChangeLog.changeConceptID(C, C1)
				+ ChangeLog.changeAttributeID(C1, A, A1) + "changeAxiomID(_#, _#)\n"
				+ ChangeLog.addSuperConcept(C1, D) + ChangeLog.changeAttributeCardinality(C1, A1, 1, 2)
				+ ChangeLog.dropRelation(R) + "// hi\nbroken(\n";
		MappingDocument doc = ChangeLog.getMapping(log);
		assertEquals(O, doc.getSourceOntology());
		assertEquals(O1, doc.getTargetOntology());
		MappingRule concept = new MappingRule("Concept", C, C1), attribute = new MappingRule("Attribute", A, A1);
		// Only the concept and attribute renames give rules; the ontology rename supplies source
		// and target, and the anonymous axiom rename gives none.
		assertEquals(2, doc.listRules().size());
		assertEquals(concept, doc.listRules().get(0));
		assertEquals(attribute, doc.listRules().get(1));

		// Five comments: rename entries give none, and each other line gives one, in log order.
		List comments = ChangeLog.getMappingComments(log);
		assertEquals(5, comments.size());
		// An entry naming a renamed concept is info tied to that concept's rule; the cardinality
		// change on the renamed attribute is a warning tied to the attribute rule.
		check(comments.get(0), ChangeLog.addSuperConcept(C1, D).trim(), MappingComment.SEVERITY_INFO, concept);
		check(comments.get(1), ChangeLog.changeAttributeCardinality(C1, A1, 1, 2).trim(),
				MappingComment.SEVERITY_WARNING, attribute);
		// A drop that involves no renamed element is a warning with no target.
		check(comments.get(2), ChangeLog.dropRelation(R).trim(), MappingComment.SEVERITY_WARNING, null);
		// A // line gives its trimmed text as info; a line that cannot be parsed gives an error.
		check(comments.get(3), "hi", MappingComment.SEVERITY_INFO, null);
		check(comments.get(4), "broken(", MappingComment.SEVERITY_ERROR, null);

		// An empty log gives a mapping with no source, no rules and no comments.
		MappingDocument empty = ChangeLog.getMapping("");
		assertNull(empty.getSourceOntology());
		assertTrue(empty.listRules().isEmpty() && ChangeLog.getMappingComments("").isEmpty());
	}

	private static void check(Object o, String text, int severity, MappingRule target) {
		MappingComment c = (MappingComment) o;
		assertEquals(text, c.comment);
		assertEquals(severity, c.severity);
		assertEquals(target, c.target);
	}
}
