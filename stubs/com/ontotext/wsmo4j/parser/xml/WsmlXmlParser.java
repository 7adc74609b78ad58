/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.parser.xml;

import java.io.Reader;
import java.util.*;

import org.wsmo.common.TopEntity;
import org.wsmo.wsml.Parser;
import org.wsmo.wsml.ParserException;

/**
 * The WSML/XML parser. The WSML/XML syntax is not part of this stand-in: every parse method
 * throws a ParserException saying so.
 */
public class WsmlXmlParser implements Parser {

    public WsmlXmlParser(Map params) {
    }

    /**
     * Every parse method ends here with a ParserException, unlike the wsmo4j parser, which reads
     * WSML/XML documents.
     */
    private static TopEntity[] unsupported() throws ParserException {
        throw new ParserException("the WSML/XML syntax is not part of this stand-in");
    }

    public TopEntity[] parse(Reader reader) throws ParserException {
        return unsupported();
    }

    public TopEntity[] parse(Reader reader, Map params) throws ParserException {
        return unsupported();
    }

    public TopEntity[] parse(StringBuffer source) throws ParserException {
        return unsupported();
    }

    public TopEntity[] parse(StringBuffer source, Map params) throws ParserException {
        return unsupported();
    }

    public Set listKeywords() {
        return Collections.EMPTY_SET;
    }
}
