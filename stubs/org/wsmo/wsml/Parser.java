/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package org.wsmo.wsml;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Set;

import org.wsmo.common.TopEntity;
import org.wsmo.common.exception.InvalidModelException;

public interface Parser {

    TopEntity[] parse(Reader reader) throws IOException, ParserException, InvalidModelException;

    TopEntity[] parse(Reader reader, Map params) throws IOException, ParserException, InvalidModelException;

    TopEntity[] parse(StringBuffer source) throws ParserException, InvalidModelException;

    TopEntity[] parse(StringBuffer source, Map params) throws ParserException, InvalidModelException;

    Set listKeywords();
}
