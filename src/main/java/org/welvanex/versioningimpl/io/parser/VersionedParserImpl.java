/*
 * Wraps another WSML parser so that ontologies come out as versioned objects. The constructor
 * builds a WSMO factory whose provider is WSMOFactoryImpl, with its parsing flag set. It then
 * creates the underlying parser with that factory, the caller's logical-expression factory and, if
 * given, the caller's parser provider. Each parse overload delegates to the underlying parser and
 * then calls finishedParsing on every OntologyImpl in the result before returning it; listKeywords
 * simply delegates.
 */
package org.welvanex.versioningimpl.io.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.welvanex.versioning.Versioning;
import org.welvanex.versioningimpl.common.WSMOFactoryImpl;
import org.welvanex.versioningimpl.ontology.OntologyImpl;
import org.wsmo.common.TopEntity;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.factory.Factory;
import org.wsmo.factory.WsmoFactory;
import org.wsmo.wsml.Parser;
import org.wsmo.wsml.ParserException;

public class VersionedParserImpl implements Parser {
	private Parser underlyingParser;
	
	@SuppressWarnings("unchecked")
	public VersionedParserImpl(Map params) {
		Map factoryParams = new HashMap(5);
		factoryParams.put("provider", WSMOFactoryImpl.class.getName());
		// Only the presence of this key is set here; its value is a fresh Object.
		factoryParams.put(WSMOFactoryImpl.PARSING_FLAG, new Object());
		WsmoFactory wsmoFactory = Factory.createWsmoFactory(factoryParams);
		// The same map is reused for the parser parameters, so the factory entries must be cleared
		// first.
		factoryParams.clear();
		// Without this key no "provider" is put, and Factory chooses its own default parser.
		if(params.containsKey(Versioning.UNDERLYING_PARSER_PROVIDER_CLASS))
			factoryParams.put("provider",params.get(Versioning.UNDERLYING_PARSER_PROVIDER_CLASS));
		factoryParams.put("wsmo_factory",wsmoFactory);
		// Passed through as given, even when the caller supplied no "le_factory" entry and the
		// value is null.
		factoryParams.put("le_factory",params.get("le_factory"));
		underlyingParser = Factory.createParser(factoryParams);
	}
	
	/* (non-Javadoc)
	 * @see org.wsmo.wsml.Parser#parse(java.io.Reader)
	 */
	public TopEntity[] parse(Reader reader) throws IOException, ParserException, InvalidModelException {
		TopEntity[] retval = underlyingParser.parse(reader);
		postParsing(retval);
		return retval;
	}
	
	/**
	 * Results that are not OntologyImpl, such as other top entities, are left untouched.
	 */
	private void postParsing(TopEntity[] te) {
		for (int n=0; n<te.length; n++) {
			if (te[n] instanceof OntologyImpl)  ((OntologyImpl)te[n]).finishedParsing();
		}
	}

	/* (non-Javadoc)
	 * @see org.wsmo.wsml.Parser#parse(java.io.Reader, java.util.Map)
	 */
	public TopEntity[] parse(Reader reader, Map params) throws IOException, ParserException, InvalidModelException {
		TopEntity[] retval = underlyingParser.parse(reader, params);
		postParsing(retval);
		return retval;
	}

	/* (non-Javadoc)
	 * @see org.wsmo.wsml.Parser#parse(java.lang.StringBuffer)
	 */
	public TopEntity[] parse(StringBuffer source) throws ParserException, InvalidModelException {
		TopEntity[] retval = underlyingParser.parse(source);
		postParsing(retval);
		return retval;
	}

	/* (non-Javadoc)
	 * @see org.wsmo.wsml.Parser#parse(java.lang.StringBuffer, java.util.Map)
	 */
	public TopEntity[] parse(StringBuffer source, Map params) throws ParserException, InvalidModelException {
		TopEntity[] retval = underlyingParser.parse(source, params);
		postParsing(retval);
		return retval;
	}

	/* (non-Javadoc)
	 * @see org.wsmo.wsml.Parser#listKeywords()
	 */
	public Set listKeywords() {
		return underlyingParser.listKeywords();
	}

}
