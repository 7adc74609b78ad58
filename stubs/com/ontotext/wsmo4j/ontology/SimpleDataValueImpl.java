/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.ontology;

import org.welvanex.ontology.SimpleDataValue;
import org.welvanex.ontology.WsmlDataType;

/**
 * A string (String), integer (BigInteger), decimal (BigDecimal) or boolean (Boolean) value with
 * its WSML data type. toString() is the bare value text, without quotes. Equal by type and value.
 */
public class SimpleDataValueImpl implements SimpleDataValue {

    private final WsmlDataType type;
    private final Object value;

    public SimpleDataValueImpl(WsmlDataType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public WsmlDataType getType() {
        return type;
    }

    public boolean equals(Object o) {
        if (!(o instanceof SimpleDataValueImpl))
            return false;
        SimpleDataValueImpl v = (SimpleDataValueImpl) o;
        return type.equals(v.type) && value.equals(v.value);
    }

    public int hashCode() {
        return type.hashCode() * 31 + value.hashCode();
    }

    public String toString() {
        return value.toString();
    }
}
