/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package org.wsmo.factory;

import java.util.HashMap;
import java.util.Map;

import org.wsmo.wsml.Parser;
import org.wsmo.wsml.Serializer;

/**
 * Builds the factories, the parser and the serializer. The class named by the map's "provider"
 * entry is used, the default implementation otherwise; it is built through its (Map) constructor
 * with the map (an empty one for null).
 */
public final class Factory {

    public static final String PROVIDER = "provider";

    private Factory() {
    }

    public static WsmoFactory createWsmoFactory(Map params) {
        return (WsmoFactory) create(params, "com.ontotext.wsmo4j.factory.WsmoFactoryImpl");
    }

    public static DataFactory createDataFactory(Map params) {
        return (DataFactory) create(params, "com.ontotext.wsmo4j.factory.DataFactoryImpl");
    }

    public static LogicalExpressionFactory createLogicalExpressionFactory(Map params) {
        return (LogicalExpressionFactory) create(params, "com.ontotext.wsmo4j.factory.LogicalExpressionFactoryImpl");
    }

    public static Parser createParser(Map params) {
        return (Parser) create(params, "com.ontotext.wsmo4j.parser.wsml.ParserImpl");
    }

    public static Serializer createSerializer(Map params) {
        return (Serializer) create(params, "com.ontotext.wsmo4j.serializer.wsml.WSMLSerializerImpl");
    }

    private static Object create(Map params, String defaultClass) {
        if (params == null)
            params = new HashMap();
        Object provider = params.get(PROVIDER);
        String className = provider == null ? defaultClass : provider.toString();
        try {
            return Class.forName(className).getConstructor(new Class[] { Map.class }).newInstance(new Object[] { params });
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            if (cause instanceof Error)
                throw (Error) cause;
            throw new RuntimeException("cannot create " + className, cause);
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + className, e);
        }
    }
}
