/*
 * Declares an axiom as a set of logical-expression definitions, added and removed one at a time.
 */
package org.welvanex.ontology;

import java.util.Set;

import org.welvanex.logicalexpression.LogicalExpression;

public interface Axiom extends OntologyElement {

    /**
     * @return Set&lt;LogicalExpression&gt;
     */
    Set listDefinitions();

    void addDefinition(LogicalExpression definition);

    void removeDefinition(LogicalExpression definition);
}
