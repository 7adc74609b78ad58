package org.welvanex.ontology;

/**
 * A string, number or boolean value.
 */
public interface SimpleDataValue extends Value {

    /**
     * @return the Java value: String, BigInteger, BigDecimal or Boolean
     */
    Object getValue();
}
