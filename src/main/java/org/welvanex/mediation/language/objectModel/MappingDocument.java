package org.welvanex.mediation.language.objectModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.wsmo.common.IRI;

/**
 * Maps a source ontology to a target ontology, rule by rule.
 */
public class MappingDocument {

	/**
	 * Null until set; getMapping leaves both null when the log has no changeOntologyID line, or
	 * when the IDs in it are anonymous.
	 */
	private IRI sourceOntology;
	private IRI targetOntology;
	private List rules = new ArrayList();

	public IRI getSourceOntology() {
		return sourceOntology;
	}

	public void setSourceOntology(IRI source) {
		this.sourceOntology = source;
	}

	public IRI getTargetOntology() {
		return targetOntology;
	}

	public void setTargetOntology(IRI target) {
		this.targetOntology = target;
	}

	public void addRule(MappingRule rule) {
		rules.add(rule);
	}

	/**
	 * @return List&lt;MappingRule&gt; in the order they were added
	 */
	public List listRules() {
		// A read-only view: rules added later show through it, and callers cannot add or remove
		// rules through it.
		return Collections.unmodifiableList(rules);
	}
}
