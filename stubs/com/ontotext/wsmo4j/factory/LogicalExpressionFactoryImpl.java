/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.factory;

import java.util.Map;

import org.welvanex.logicalexpression.LogicalExpression;
import org.wsmo.factory.LogicalExpressionFactory;

/**
 * The default logical expression factory: an expression is kept as its text.
 */
public class LogicalExpressionFactoryImpl implements LogicalExpressionFactory {

    public LogicalExpressionFactoryImpl(Map params) {
    }

    public LogicalExpression createLogicalExpression(String text) {
        return new LogicalExpressionImpl(text);
    }

    /**
     * A logical expression kept as its trimmed text; equal by text.
     */
    public static class LogicalExpressionImpl implements LogicalExpression {

        private final String text;

        public LogicalExpressionImpl(String text) {
            this.text = text.trim();
        }

        public boolean equals(Object o) {
            return o instanceof LogicalExpressionImpl && text.equals(((LogicalExpressionImpl) o).text);
        }

        public int hashCode() {
            return text.hashCode();
        }

        public String toString() {
            return text;
        }
    }
}
