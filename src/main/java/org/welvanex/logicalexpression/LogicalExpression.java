package org.welvanex.logicalexpression;

/**
 * A logical expression; toString() is its WSML text.
 */
public interface LogicalExpression {
}
