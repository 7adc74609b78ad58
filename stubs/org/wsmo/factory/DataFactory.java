/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package org.wsmo.factory;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.welvanex.ontology.SimpleDataValue;
import org.welvanex.ontology.Value;
import org.welvanex.ontology.WsmlDataType;

/**
 * Creates data values and WSML data types.
 */
public interface DataFactory {

    SimpleDataValue createWsmlString(String value);

    SimpleDataValue createWsmlInteger(BigInteger value);

    SimpleDataValue createWsmlDecimal(BigDecimal value);

    SimpleDataValue createWsmlBoolean(Boolean value);

    /**
     * @param iri the type's full IRI, e.g. http://www.wsmo.org/wsml/wsml-syntax#date
     */
    WsmlDataType createWsmlDataType(String iri);

    /**
     * A value of a data type built from several arguments, such as _date(2005,12,12).
     */
    Value createDataValue(WsmlDataType type, Value[] arguments);
}
