/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.factory;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

import org.welvanex.ontology.*;
import org.wsmo.factory.DataFactory;

import com.ontotext.wsmo4j.common.IRIImpl;
import com.ontotext.wsmo4j.ontology.*;

/**
 * The default data factory: simple values of the WSML types string, integer, decimal and
 * boolean, data types, and values built from arguments.
 */
public class DataFactoryImpl implements DataFactory {

    public DataFactoryImpl(Map params) {
    }

    private SimpleDataValue simple(String type, Object value) {
        return new SimpleDataValueImpl(createWsmlDataType(WsmlDataTypeImpl.WSML_NS + type), value);
    }

    public SimpleDataValue createWsmlString(String value) {
        return simple("string", value);
    }

    public SimpleDataValue createWsmlInteger(BigInteger value) {
        return simple("integer", value);
    }

    public SimpleDataValue createWsmlDecimal(BigDecimal value) {
        return simple("decimal", value);
    }

    public SimpleDataValue createWsmlBoolean(Boolean value) {
        return simple("boolean", value);
    }

    public WsmlDataType createWsmlDataType(String iri) {
        return new WsmlDataTypeImpl(new IRIImpl(iri));
    }

    public Value createDataValue(WsmlDataType type, Value[] arguments) {
        return new ComplexDataValueImpl(type, arguments);
    }
}
