/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.ontology;

import java.util.LinkedHashSet;
import java.util.Set;

import org.welvanex.logicalexpression.LogicalExpression;
import org.welvanex.ontology.Axiom;
import org.welvanex.ontology.Ontology;
import org.wsmo.common.Identifier;
import org.wsmo.common.exception.InvalidModelException;

/**
 * A plain axiom: its logical expressions in insertion order.
 */
public class AxiomImpl extends ElementImpl implements Axiom {

    private final Set/*<LogicalExpression>*/ definitions = new LinkedHashSet();

    public AxiomImpl(Identifier id) {
        super(id);
    }

    protected void addTo(Ontology ontology) throws InvalidModelException {
        ontology.addAxiom(this);
    }

    public Set listDefinitions() {
        return copy(definitions);
    }

    public void addDefinition(LogicalExpression definition) {
        definitions.add(definition);
    }

    public void removeDefinition(LogicalExpression definition) {
        definitions.remove(definition);
    }
}
