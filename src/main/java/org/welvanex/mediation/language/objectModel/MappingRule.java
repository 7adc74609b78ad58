package org.welvanex.mediation.language.objectModel;

import org.wsmo.common.Identifier;

/**
 * Maps an element of the source ontology to one of the target ontology.
 */
public class MappingRule {

	private String kind;
	private Identifier source;
	private Identifier target;

	/**
	 * @param kind the kind of element: "Concept", "Attribute", "Relation", "Instance",
	 *            "RelationInstance" or "Axiom"
	 */
	public MappingRule(String kind, Identifier source, Identifier target) {
		this.kind = kind;
		this.source = source;
		this.target = target;
	}

	public String getKind() {
		return kind;
	}

	public Identifier getSource() {
		return source;
	}

	public Identifier getTarget() {
		return target;
	}

	/**
	 * Equal only when kind, source and target are all equal. hashCode combines the same three
	 * fields, so the two stay consistent.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof MappingRule))
			return false;
		MappingRule r = (MappingRule) o;
		return kind.equals(r.kind) && source.equals(r.source) && target.equals(r.target);
	}

	public int hashCode() {
		// Weights 1, 31 and 31² = 961, so swapping source and target usually changes the hash.
		return kind.hashCode() + 31 * source.hashCode() + 961 * target.hashCode();
	}

	public String toString() {
		return kind + ": " + source + " -> " + target;
	}
}
