/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package org.wsmo.factory;

import org.welvanex.logicalexpression.LogicalExpression;

public interface LogicalExpressionFactory {

    /**
     * The expression is kept as its text.
     */
    LogicalExpression createLogicalExpression(String text);
}
