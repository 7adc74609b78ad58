/*
 * Builds change log entries as single text lines and reads a log back into a canonical form and
 * into a mapping between two ontology versions. Entry methods build their line with entry, either
 * directly or through nfp; entry turns entities into identifiers, data types into IRIs and quotes
 * any other text. canonicalize splits a log into lines and passes them repeatedly through process,
 * checking each against the lines kept so far, until a pass removes nothing. getMapping and
 * getMappingComments read the canonical lines with parse: ID changes become MappingRules, and the
 * other lines become comments tied to the rule whose target they mention. The only state is the
 * constant tables filled in the static block.
 */
package org.welvanex.versioning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.welvanex.logicalexpression.LogicalExpression;
import org.welvanex.mediation.language.objectModel.MappingDocument;
import org.welvanex.mediation.language.objectModel.MappingRule;
import org.welvanex.ontology.Type;
import org.welvanex.ontology.Value;
import org.welvanex.ontology.WsmlDataType;
import org.welvanex.versioningimpl.common.URIRefImpl;
import org.wsmo.common.Entity;
import org.wsmo.common.IRI;
import org.wsmo.common.Identifier;
import org.wsmo.common.UnnumberedAnonymousID;

/**
 * Change log entries and their reading. Every entry is one line <code>name(arg, arg, ...)</code>
 * ending in "\n", named after the method that makes it. An argument is <code>null</code>, an
 * identifier <code>_"iri"</code> (<code>_#</code> when anonymous), a number or boolean as plain
 * text, or a quoted string with \ and " escaped. Lines starting with // are comments.
 */
public final class ChangeLog {

	/** the element kinds with an ID change entry <code>change&lt;kind&gt;ID</code> */
	private static final String[] KINDS = {"Ontology", "Concept", "Attribute", "Relation",
		"Instance", "RelationInstance", "Axiom"};

	/** settings, by the number of leading arguments that name what is set */
	private static final Map/*<String,Integer>*/ SETTINGS = new HashMap();

	/** entries that remove an element or change an attribute's or a parameter's definition */
	private static final Set/*<String>*/ WARNINGS = new HashSet(Arrays.asList(new String[] {
		"addAttributeRange", "dropAttributeRange", "addRelationParameterType",
		"dropRelationParameterType"}));

	static {
		// Each of these settings is named by a concept and an attribute, or by a relation and a
		// position, so two leading arguments pick what is set. All of them are also warnings
		// because they change a definition.
		String[] s = {"changeAttributeRangeInterpretation", "changeAttributeCardinality",
			"changeAttributeReflexive", "changeAttributeSymmetric", "changeAttributeTransitive",
			"setAttributeInverseOf", "changeRelationParameterRangeInterpretation"};
		for (int i = 0; i < s.length; i++) {
			// process adds 2 to this count (for line and name), so it compares e[2] and e[3].
			SETTINGS.put(s[i], Integer.valueOf(2));
			WARNINGS.add(s[i]);
		}
		// A parameter value is named by its relation, relation instance and position, so three
		// leading arguments; it is not added to WARNINGS.
		SETTINGS.put("changeRelationInstanceParameterValue", Integer.valueOf(3));
		// Starting at 1 skips Ontology, so dropConcept through dropAxiom become warnings but
		// dropOntology does not.
		for (int i = 1; i < KINDS.length; i++)
			WARNINGS.add("drop" + KINDS[i]);
	}

	/**
	 * Private because the class is used only through its static methods.
	 */
	private ChangeLog() {
	}

	/* ---------- entries ---------- */

	public static String changeOntologyID(Identifier oldID, Identifier newID) { return entry("changeOntologyID", new Object[] {oldID, newID}); }

	/** the first entry of a change log: <code>changeOntologyID(previous, current)</code> */
	public static String getChangeLogPrefix(VersionedIRI current, IRI previous) { return changeOntologyID(previous, current); }

	/**
	 * NFP entries pass through nfp, which yields an empty string instead of a line for versioning
	 * properties.
	 */
	public static String addEntityNFP(Entity entity, IRI name, Object value) { return nfp("addEntityNFP", entity, name, value, true); }
	public static String dropEntityNFP(Entity entity, IRI name, Object value) { return nfp("dropEntityNFP", entity, name, value, true); }
	/**
	 * The form without a value writes only entity and property, so it has one argument fewer than
	 * addEntityNFP. In canonicalize it therefore never cancels an add, because rule 2 needs equal
	 * argument counts.
	 */
	public static String dropEntityNFP(Entity entity, IRI name) { return nfp("dropEntityNFP", entity, name, null, false); }

	public static String addConcept(Identifier concept) { return entry("addConcept", new Object[] {concept}); }
	public static String dropConcept(Identifier concept) { return entry("dropConcept", new Object[] {concept}); }
	/**
	 * Written as old ID then new ID; rule 3 in process chains these and getMapping turns them into
	 * rules.
	 */
	public static String changeConceptID(Identifier oldID, Identifier newID) { return entry("changeConceptID", new Object[] {oldID, newID}); }
	public static String addSuperConcept(Identifier concept, Identifier superConcept) { return entry("addSuperConcept", new Object[] {concept, superConcept}); }
	public static String dropSuperConcept(Identifier concept, Identifier superConcept) { return entry("dropSuperConcept", new Object[] {concept, superConcept}); }

	public static String addAttribute(Identifier concept, Identifier attribute) { return entry("addAttribute", new Object[] {concept, attribute}); }
	public static String dropAttribute(Identifier concept, Identifier attribute) { return entry("dropAttribute", new Object[] {concept, attribute}); }
	/**
	 * Attribute and relation instance ID changes carry their owner first, giving three arguments,
	 * and idChangeKind expects exactly that count for these two kinds.
	 */
	public static String changeAttributeID(Identifier concept, Identifier oldID, Identifier newID) { return entry("changeAttributeID", new Object[] {concept, oldID, newID}); }
	/**
	 * inferring is boxed, so entry writes it as a bare true or false.
	 */
	public static String changeAttributeRangeInterpretation(Identifier concept, Identifier attribute, boolean inferring) { return entry("changeAttributeRangeInterpretation", new Object[] {concept, attribute, Boolean.valueOf(inferring)}); }
	/**
	 * Min and max are written as bare numbers. As a setting, a later cardinality for the same
	 * concept and attribute replaces an earlier one in canonicalize.
	 */
	public static String changeAttributeCardinality(Identifier concept, Identifier attribute, int min, int max) { return entry("changeAttributeCardinality", new Object[] {concept, attribute, Integer.valueOf(min), Integer.valueOf(max)}); }
	public static String addAttributeRange(Identifier concept, Identifier attribute, Identifier range) { return entry("addAttributeRange", new Object[] {concept, attribute, range}); }
	public static String dropAttributeRange(Identifier concept, Identifier attribute, Identifier range) { return entry("dropAttributeRange", new Object[] {concept, attribute, range}); }
	public static String changeAttributeReflexive(Identifier concept, Identifier attribute, boolean value) { return entry("changeAttributeReflexive", new Object[] {concept, attribute, Boolean.valueOf(value)}); }
	public static String changeAttributeSymmetric(Identifier concept, Identifier attribute, boolean value) { return entry("changeAttributeSymmetric", new Object[] {concept, attribute, Boolean.valueOf(value)}); }
	public static String changeAttributeTransitive(Identifier concept, Identifier attribute, boolean value) { return entry("changeAttributeTransitive", new Object[] {concept, attribute, Boolean.valueOf(value)}); }
	public static String setAttributeInverseOf(Identifier concept, Identifier attribute, Identifier inverse) { return entry("setAttributeInverseOf", new Object[] {concept, attribute, inverse}); }

	public static String addRelation(Identifier relation) { return entry("addRelation", new Object[] {relation}); }
	public static String dropRelation(Identifier relation) { return entry("dropRelation", new Object[] {relation}); }
	public static String changeRelationID(Identifier oldID, Identifier newID) { return entry("changeRelationID", new Object[] {oldID, newID}); }
	public static String addSuperRelation(Identifier relation, Identifier superRelation) { return entry("addSuperRelation", new Object[] {relation, superRelation}); }
	public static String dropSuperRelation(Identifier relation, Identifier superRelation) { return entry("dropSuperRelation", new Object[] {relation, superRelation}); }
	/**
	 * The position is boxed into an Integer so entry writes it as a bare number, and parse reads
	 * it back unquoted.
	 */
	public static String changeRelationParameterRangeInterpretation(Identifier relation, int pos, boolean inferring) { return entry("changeRelationParameterRangeInterpretation", new Object[] {relation, Integer.valueOf(pos), Boolean.valueOf(inferring)}); }
	/**
	 * type may be a Concept, which entry writes as its identifier, or a WsmlDataType, which entry
	 * writes through its IRI.
	 */
	public static String addRelationParameterType(Identifier relation, int pos, Type type) { return entry("addRelationParameterType", new Object[] {relation, Integer.valueOf(pos), type}); }
	public static String dropRelationParameterType(Identifier relation, int pos, Type type) { return entry("dropRelationParameterType", new Object[] {relation, Integer.valueOf(pos), type}); }

	public static String addInstance(Identifier instance) { return entry("addInstance", new Object[] {instance}); }
	public static String dropInstance(Identifier instance) { return entry("dropInstance", new Object[] {instance}); }
	public static String changeInstanceID(Identifier oldID, Identifier newID) { return entry("changeInstanceID", new Object[] {oldID, newID}); }
	public static String addInstanceConcept(Identifier instance, Identifier concept) { return entry("addInstanceConcept", new Object[] {instance, concept}); }
	public static String dropInstanceConcept(Identifier instance, Identifier concept) { return entry("dropInstanceConcept", new Object[] {instance, concept}); }
	/**
	 * A value that is an Instance is an Entity, so entry writes its identifier; any other Value
	 * falls to entry's remaining cases.
	 */
	public static String addInstanceAttributeValue(Identifier instance, Identifier attribute, Value value) { return entry("addInstanceAttributeValue", new Object[] {instance, attribute, value}); }
	public static String dropInstanceAttributeValue(Identifier instance, Identifier attribute, Value value) { return entry("dropInstanceAttributeValue", new Object[] {instance, attribute, value}); }

	public static String addRelationInstance(Identifier relation, Identifier relationInstance) { return entry("addRelationInstance", new Object[] {relation, relationInstance}); }
	public static String dropRelationInstance(Identifier relation, Identifier relationInstance) { return entry("dropRelationInstance", new Object[] {relation, relationInstance}); }
	public static String changeRelationInstanceID(Identifier relation, Identifier oldID, Identifier newID) { return entry("changeRelationInstanceID", new Object[] {relation, oldID, newID}); }
	/**
	 * The relation, relation instance and position come first, and rule 4 compares all three to
	 * replace an earlier value for the same position.
	 */
	public static String changeRelationInstanceParameterValue(Identifier relation, Identifier relationInstance, int pos, Value value) { return entry("changeRelationInstanceParameterValue", new Object[] {relation, relationInstance, Integer.valueOf(pos), value}); }

	public static String addAxiom(Identifier axiom) { return entry("addAxiom", new Object[] {axiom}); }
	public static String dropAxiom(Identifier axiom) { return entry("dropAxiom", new Object[] {axiom}); }
	public static String changeAxiomID(Identifier oldID, Identifier newID) { return entry("changeAxiomID", new Object[] {oldID, newID}); }
	/**
	 * LogicalExpression is neither an Entity nor an Identifier, so the definition is written as
	 * its quoted toString text.
	 */
	public static String addAxiomDefinition(Identifier axiom, LogicalExpression definition) { return entry("addAxiomDefinition", new Object[] {axiom, definition}); }
	public static String dropAxiomDefinition(Identifier axiom, LogicalExpression definition) { return entry("dropAxiomDefinition", new Object[] {axiom, definition}); }

	/** version bookkeeping (names in VersionInformation.VERSIONING_NS) is not a change: "" */
	private static String nfp(String name, Entity entity, IRI property, Object value, boolean withValue) {
		// The prefix test is on the property's text only, so a null property is still written as
		// null.
		if (property != null && property.toString().startsWith(VersionInformation.VERSIONING_NS))
			return "";
		// withValue chooses three arguments or two, which is why the two drop forms give entries
		// of different arity.
		return entry(name, withValue ? new Object[] {entity, property, value} : new Object[] {entity, property});
	}

	/**
	 * Builds name, then the arguments joined by comma and space, in parentheses, then a newline.
	 * Example: changeAttributeCardinality with identifiers whose text is c and a, min 0 and max 1
	 * yields changeAttributeCardinality(_"c", _"a", 0, 1).
	 */
	private static String entry(String name, Object[] args) {
		StringBuffer sb = new StringBuffer(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object o = args[i];
			if (i > 0)
				sb.append(", ");
			// Entities are swapped for their identifier first, so an entity with an unnumbered
			// anonymous identifier still ends up as _# below.
			if (o instanceof Entity)
				o = ((Entity) o).getIdentifier();
			else if (o instanceof WsmlDataType)
				o = ((WsmlDataType) o).getIRI();
			// null, numbers and booleans go out bare; anonymous IDs become _#; identifiers get a
			// leading underscore before their quoted text, and other objects are quoted without
			// one.
			if (o == null || o instanceof Number || o instanceof Boolean)
				sb.append(o);
			else if (o instanceof UnnumberedAnonymousID)
				sb.append("_#");
			else
				sb.append(o instanceof Identifier ? "_" : "").append(quote(o.toString()));
		}
		// Every entry ends in a newline so entries can be concatenated into a log, and
		// canonicalize splits on that newline.
		return sb.append(")\n").toString();
	}

	/**
	 * Escapes only backslash and double quote, each by a preceding backslash, and wraps the result
	 * in quotes; identifier and parse undo exactly these two escapes.
	 */
	private static String quote(String s) {
		StringBuffer sb = new StringBuffer("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '"')
				sb.append('\\');
			sb.append(c);
		}
		return sb.append('"').toString();
	}

	/* ---------- reading ---------- */

	/**
	 * Reads one entry line: {line, name, arg, ...} with the arguments as written, or null when the
	 * line is a comment or not a readable entry.
	 */
	private static String[] parse(String line) {
		// The line must contain an opening parenthesis and end with a closing one; comment lines
		// are rejected even when they look like entries.
		int open = line.indexOf('(');
		if (line.startsWith("//") || open < 0 || !line.endsWith(")"))
			return null;
		List/*<String>*/ res = new ArrayList();
		res.add(line);
		// The name is the text before the first parenthesis. It must be non-empty and contain only
		// Java identifier characters, so free text that happens to hold parentheses is not read as
		// an entry.
		String name = line.substring(0, open).trim();
		if (name.length() == 0)
			return null;
		for (int i = 0; i < name.length(); i++)
			if (!Character.isJavaIdentifierPart(name.charAt(i)))
				return null;
		res.add(name);
		// end is the index of the final parenthesis; if p lands on it right away, the argument
		// list is empty and the result is just line and name.
		int p = skip(line, open + 1), end = line.length() - 1;
		if (p == end)
			return (String[]) res.toArray(new String[res.size()]);
		while (true) {
			int start = p;
			// _# is the two-character anonymous identifier.
			if (line.startsWith("_#", p)) {
				p += 2;
			} else if (line.startsWith("_\"", p) || line.startsWith("\"", p)) {
				// Jumps to the opening quote (the second character for _"), then walks to the
				// closing quote, stepping over each backslash together with the character it
				// escapes.
				p = line.indexOf('"', p) + 1;
				while (p < end && line.charAt(p) != '"')
					p += line.charAt(p) == '\\' ? 2 : 1;
				// Reaching end means no closing quote came before the final parenthesis, so the
				// line is not readable.
				if (p >= end)
					return null;
				p++;
			} else {
				// A bare argument (null, number, boolean) runs up to the next comma. A quote
				// inside it stops the scan, and the check below then rejects the line.
				while (p < end && line.charAt(p) != ',' && line.charAt(p) != '"')
					p++;
			}
			// An empty argument, as in f(a,,b), f(,a) or f(a,), fails the check that follows.
			String arg = line.substring(start, p).trim();
			p = skip(line, p);
			// After an argument only a comma or the final parenthesis may come.
			if (arg.length() == 0 || p > end || (line.charAt(p) != ',' && p != end))
				return null;
			// Arguments are kept as written, quotes and escapes included. For example
			// addConcept(_"a") parses to the line, addConcept and _"a".
			res.add(arg);
			// Reaching the final parenthesis ends the list; otherwise p steps past the comma and
			// any spaces to the next argument.
			if (p == end)
				return (String[]) res.toArray(new String[res.size()]);
			p = skip(line, p + 1);
		}
	}

	/**
	 * Skips spaces only, not tabs, and stops at the end of the string.
	 */
	private static int skip(String s, int p) {
		while (p < s.length() && s.charAt(p) == ' ')
			p++;
		return p;
	}

	/** the identifier an argument names, or null when it names none (or an anonymous one) */
	private static Identifier identifier(String arg) {
		// Only quoted identifiers count, so _#, null, numbers and plain quoted strings give null.
		if (!arg.startsWith("_\""))
			return null;
		StringBuffer sb = new StringBuffer();
		// Reads between the leading _" and the closing quote, dropping each escaping backslash and
		// keeping the character after it.
		for (int i = 2; i < arg.length() - 1; i++) {
			if (arg.charAt(i) == '\\')
				i++;
			sb.append(arg.charAt(i));
		}
		try {
			// An IllegalArgumentException from URIRefImpl makes the argument name nothing, and
			// getMapping then makes no rule from it.
			return new URIRefImpl(sb.toString());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** the kind of an ID change entry ("Concept", ...), or null for another entry */
	private static String idChangeKind(String[] e) {
		// e[1] is the entry name; only names of the form change...ID are considered.
		if (e == null || !e[1].startsWith("change") || !e[1].endsWith("ID"))
			return null;
		// Strips the 6-letter prefix and the 2-letter suffix: changeRelationInstanceID gives
		// RelationInstance.
		String kind = e[1].substring(6, e[1].length() - 2);
		// Attribute and RelationInstance changes carry owner, old ID and new ID, the others only
		// old and new. e also holds the line and the name, hence args + 2.
		int args = kind.equals("Attribute") || kind.equals("RelationInstance") ? 3 : 2;
		// A name such as changeSuperConceptID passes the prefix and suffix test but is not in
		// KINDS, so it gives null.
		return Arrays.asList(KINDS).contains(kind) && e.length == args + 2 ? kind : null;
	}

	/**
	 * Rebuilds an entry's text from its parsed parts, without the newline that entry appends;
	 * process uses it after rewriting an argument.
	 */
	private static String format(String[] e) {
		StringBuffer sb = new StringBuffer(e[1]).append('(');
		for (int i = 2; i < e.length; i++)
			sb.append(i > 2 ? ", " : "").append(e[i]);
		return sb.append(')').toString();
	}

	/**
	 * Compares written arguments from index from up to, but not including, to. It returns false
	 * when either entry is shorter than to, so entries without those positions never match.
	 */
	private static boolean sameArgs(String[] a, String[] b, int from, int to) {
		if (a.length < to || b.length < to)
			return false;
		for (int i = from; i < to; i++)
			if (!a[i].equals(b[i]))
				return false;
		return true;
	}

	/**
	 * The canonical form of a change log: duplicates dropped, add and drop
	 * cancelled, ID changes merged, a setting replacing an earlier one. Passes are repeated until
	 * nothing changes, so the result is stable.
	 */
	public static String canonicalize(String log) {
		// Each kept item is either a one-element array holding the line or a parsed entry; index 0
		// holds the line text in both cases.
		List/*<String[]>*/ kept = new ArrayList();
		if (log != null) {
			// Splits on CRLF, LF or CR, drops blank lines and trims each line before any rule sees
			// it.
			String[] lines = log.split("\r?\n|\r");
			for (int i = 0; i < lines.length; i++)
				if (lines[i].trim().length() > 0)
					kept.add(new String[] {lines[i].trim()});
		}
		int size;
		// Each pass reprocesses the kept lines, in order, into a new list. A pass never yields
		// more lines than it read, so the loop stops as soon as a pass removes nothing.
		do {
			size = kept.size();
			List/*<String[]>*/ in = kept;
			kept = new ArrayList();
			for (Iterator it = in.iterator(); it.hasNext();)
				process(((String[]) it.next())[0], kept);
		} while (kept.size() < size);
		StringBuffer sb = new StringBuffer();
		for (Iterator it = kept.iterator(); it.hasNext();)
			sb.append(((String[]) it.next())[0]).append('\n');
		return sb.toString();
	}

	/** kept: {line} for comments and unreadable lines, else what parse gives */
	private static void process(String line, List/*<String[]>*/ kept) {
		// The duplicate check compares raw line text, so a line identical to one already kept is
		// dropped whatever it is, comments included.
		String[] e = parse(line);
		for (Iterator it = kept.iterator(); it.hasNext();)
			if (((String[]) it.next())[0].equals(line))
				return; // rule 1
		// Comments and unreadable lines are kept as they are and in their place.
		if (e == null) {
			kept.add(new String[] {line}); // rule 5
			return;
		}
		// last is the final written argument: the ID an add or drop names, or the new ID of an ID
		// change.
		String name = e[1], last = e[e.length - 1];
		boolean add = name.startsWith("add"), drop = name.startsWith("drop");
		if (add || drop) { // rule 2
			// The opposite entry: addConcept pairs with dropConcept, dropInstanceAttributeValue
			// with addInstanceAttributeValue.
			String other = add ? "drop" + name.substring(3) : "add" + name.substring(4);
			for (Iterator it = kept.iterator(); it.hasNext();) {
				String[] k = (String[]) it.next();
				// An opposite with the same arity and equal arguments cancels both lines. Example:
				// addConcept(_"a") followed by dropConcept(_"a") leaves neither.
				if (k.length == e.length && k[1].equals(other) && sameArgs(k, e, 2, e.length)) {
					it.remove();
					return;
				}
			}
			// dropConcept looks for changeConceptID. For addSuperConcept this gives
			// changeSuperConceptID, which idChangeKind rejects, so nothing matches.
			String change = "change" + name.substring(add ? 3 : 4) + "ID";
			// Only runs when the entry has arguments and its last one is not _#. It looks for a
			// kept ID change whose new ID equals that last argument.
			for (Iterator it = kept.iterator(); e.length > 2 && !last.equals("_#") && it.hasNext();) {
				String[] k = (String[]) it.next();
				if (k.length > 1 && k[1].equals(change) && idChangeKind(k) != null
						&& k[k.length - 1].equals(last)) {
					// For an add, the matching ID change is removed and the add is kept unchanged.
					it.remove();
					if (add)
						break;
					// For a drop, the ID change is removed and the drop is rewritten to name the
					// old ID, then processed again so it can cancel an earlier add. Example:
					// changeConceptID(_"a", _"b") followed by dropConcept(_"b") becomes
					// dropConcept(_"a"), which cancels a kept addConcept(_"a").
					e[e.length - 1] = k[k.length - 2];
					process(format(e), kept);
					return;
				}
			}
		} else if (idChangeKind(e) != null && !e[e.length - 2].equals("_#")) { // rule 3
			for (int i = 0; i < kept.size(); i++) {
				String[] k = (String[]) kept.get(i);
				if (k.length > 1 && k[1].equals(name) && idChangeKind(k) != null
						&& k[k.length - 1].equals(e[e.length - 2])) {
					// A chain a to b, then b to c, becomes a to c at the earlier line's place. A
					// change that leads back, a to b then b to a, removes the earlier line and
					// adds nothing.
					e[e.length - 2] = k[k.length - 2];
					if (e[e.length - 2].equals(last))
						kept.remove(i);
					else
						kept.set(i, parse(format(e)));
					return;
				}
			}
		} else if (SETTINGS.containsKey(name)) { // rule 4
			// n is the index just past the naming arguments. For a 2-setting it is 4, so e[2] and
			// e[3] are compared and every earlier setting for the same target is removed. Example:
			// cardinality 0, 1 then 1, 1 for the same concept and attribute keeps only the second.
			int n = ((Integer) SETTINGS.get(name)).intValue() + 2;
			for (Iterator it = kept.iterator(); it.hasNext();) {
				String[] k = (String[]) it.next();
				if (k.length > 1 && k[1].equals(name) && sameArgs(k, e, 2, n))
					it.remove();
			}
		}
		// Appended here: every readable entry that was not cancelled, rewritten or merged,
		// including those that went through rule 2 or 3 without a match.
		kept.add(e);
	}

	/** the lines of the canonical log */
	private static List/*<String>*/ lines(String log) {
		// Splitting drops the trailing empty string; an empty canonical log still splits to one
		// empty string, which remove drops.
		List/*<String>*/ res = new ArrayList(Arrays.asList(canonicalize(log).split("\n")));
		res.remove("");
		return res;
	}

	/**
	 * The mapping from the previous version to the current one: source and target from
	 * changeOntologyID, one rule per other ID change of a named element.
	 */
	public static MappingDocument getMapping(String log) {
		// Works on the canonical log, so chained renames are already merged into a single rule.
		MappingDocument doc = new MappingDocument();
		for (Iterator it = lines(log).iterator(); it.hasNext();) {
			String[] e = parse((String) it.next());
			String kind = idChangeKind(e);
			if (kind == null)
				continue;
			// The last two arguments are the old and new ID; for Attribute and RelationInstance
			// the owner written before them is not used.
			Identifier from = identifier(e[e.length - 2]), to = identifier(e[e.length - 1]);
			// Each ontology ID change overwrites source and target, even with null when an
			// argument names no identifier.
			if (kind.equals("Ontology")) {
				doc.setSourceOntology((IRI) from);
				doc.setTargetOntology((IRI) to);
			} else if (from != null && to != null) {
				doc.addRule(new MappingRule(kind, from, to));
			}
		}
		return doc;
	}

	/**
	 * @return List&lt;VersionedOntology.MappingComment&gt;, one per canonical line that is not an
	 *         ID change
	 */
	public static List getMappingComments(String log) {
		// Rules come from the same canonical log, so each line can be linked to the rename of the
		// element it mentions.
		List/*<MappingRule>*/ rules = getMapping(log).listRules();
		List/*<VersionedOntology.MappingComment>*/ res = new ArrayList();
		for (Iterator it = lines(log).iterator(); it.hasNext();) {
			String line = (String) it.next();
			String[] e = parse(line);
			if (idChangeKind(e) != null)
				continue;
			// Unreadable lines become comments as well: // lines at info level with the slashes
			// removed and the rest trimmed, any other line as an error with the full text, and
			// neither is tied to a rule.
			if (e == null) {
				boolean comment = line.startsWith("//");
				res.add(new VersionedOntology.MappingComment(comment ? line.substring(2).trim() : line,
						comment ? VersionedOntology.MappingComment.SEVERITY_INFO
								: VersionedOntology.MappingComment.SEVERITY_ERROR, null));
				continue;
			}
			// Picks the argument naming what the entry is about: index 3 (the attribute, or the
			// relation instance) for attribute entries and parameter value changes, otherwise the
			// first argument at index 2.
			int about = e[1].matches("(add|drop|change|set)Attribute.*")
					|| e[1].equals("changeRelationInstanceParameterValue") ? 3 : 2;
			// Entries without that argument, or whose argument is not a quoted identifier, get no
			// rule.
			Identifier id = e.length > about ? identifier(e[about]) : null;
			MappingRule target = null;
			// The first rule whose target equals the identifier is linked. For example, after
			// changeConceptID(_"a", _"b"), addSuperConcept(_"b", _"c") points to that rule;
			// otherwise target stays null.
			for (Iterator r = rules.iterator(); id != null && target == null && r.hasNext();) {
				MappingRule rule = (MappingRule) r.next();
				if (id.equals(rule.getTarget()))
					target = rule;
			}
			// Entries named in WARNINGS get warning level, and every other readable entry gets
			// info level.
			res.add(new VersionedOntology.MappingComment(line, WARNINGS.contains(e[1])
					? VersionedOntology.MappingComment.SEVERITY_WARNING
					: VersionedOntology.MappingComment.SEVERITY_INFO, target));
		}
		return res;
	}
}
