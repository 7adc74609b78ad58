/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package org.wsmo.wsml;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.wsmo.common.TopEntity;

public interface Serializer {

    void serialize(TopEntity[] items, Writer writer) throws IOException;

    void serialize(TopEntity[] items, Writer writer, Map params) throws IOException;

    void serialize(TopEntity[] items, StringBuffer target);

    void serialize(TopEntity[] items, StringBuffer target, Map params);
}
