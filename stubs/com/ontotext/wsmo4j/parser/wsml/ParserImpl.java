/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.parser.wsml;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.welvanex.ontology.Attribute;
import org.welvanex.ontology.Axiom;
import org.welvanex.ontology.Concept;
import org.welvanex.ontology.Instance;
import org.welvanex.ontology.Ontology;
import org.welvanex.ontology.Parameter;
import org.welvanex.ontology.Relation;
import org.welvanex.ontology.RelationInstance;
import org.welvanex.ontology.SimpleDataValue;
import org.welvanex.ontology.Type;
import org.welvanex.ontology.Value;
import org.wsmo.common.Entity;
import org.wsmo.common.IRI;
import org.wsmo.common.Identifier;
import org.wsmo.common.TopEntity;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.factory.DataFactory;
import org.wsmo.factory.Factory;
import org.wsmo.factory.LogicalExpressionFactory;
import org.wsmo.factory.WsmoFactory;
import org.wsmo.wsml.Parser;
import org.wsmo.wsml.ParserException;

/**
 * Reads the WSML subset of ontologies (namespaces, ontology header, concepts, instances,
 * relations, relation instances, axioms) and builds it through the given factories.
 */
public class ParserImpl implements Parser {

    public static final String WSML_NS = "http://www.wsmo.org/wsml/wsml-syntax#";

    /** Set&lt;String&gt;: the keywords; none of them is read as a bare name. */
    public static final Set KEYWORDS = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] {
        "wsmlVariant", "namespace", "ontology", "concept", "subConceptOf", "ofType", "impliesType",
        "inverseOf", "transitive", "symmetric", "reflexive", "instance", "memberOf", "hasValue",
        "relation", "subRelationOf", "relationInstance", "axiom", "definedBy", "nonFunctionalProperties",
        "endNonFunctionalProperties", "nfp", "endnfp", "importsOntology", "usesMediator", "goal",
        "webService", "capability", "interface", "ooMediator", "ggMediator", "wgMediator", "wwMediator",
        "sharedVariables", "precondition", "assumption", "postcondition", "effect", "choreography",
        "orchestration", "usesService", "source", "target", "and", "or", "implies", "impliedBy",
        "equivalent", "neg", "naf", "forall", "exists", "true", "false" })));

    /** Set&lt;String&gt;: the keywords that start a document part; they end an axiom's definitions. */
    private static final Set STARTERS = new HashSet(Arrays.asList(new String[] {
        "wsmlVariant", "namespace", "ontology", "concept", "instance", "relation", "relationInstance",
        "axiom", "goal", "webService", "ooMediator", "ggMediator", "wgMediator", "wwMediator" }));

    private static final int EOF = 0, NAME = 1, QNAME = 2, IRI_TOKEN = 3, ANON = 4, STRING = 5, NUMBER = 6, SYMBOL = 7;

    private static class Token {
        int type;
        String text;
        int start;

        Token(int type, String text, int start) {
            this.type = type;
            this.text = text;
            this.start = start;
        }
    }

    private WsmoFactory factory;
    private LogicalExpressionFactory leFactory;
    private DataFactory dataFactory;

    // state of the running parse
    private String src;
    private int pos;
    private Token tok;
    private String defaultNs;
    private Map/*<String,String>*/ prefixes;

    public ParserImpl(Map params) {
        Object wf = params == null ? null : params.get("wsmo_factory");
        Object lf = params == null ? null : params.get("le_factory");
        factory = wf != null ? (WsmoFactory) wf : Factory.createWsmoFactory(null);
        leFactory = lf != null ? (LogicalExpressionFactory) lf : Factory.createLogicalExpressionFactory(null);
        dataFactory = Factory.createDataFactory(null);
    }

    public TopEntity[] parse(Reader reader) throws IOException, ParserException, InvalidModelException {
        StringBuffer buf = new StringBuffer();
        char[] chars = new char[4096];
        for (int n = reader.read(chars); n >= 0; n = reader.read(chars))
            buf.append(chars, 0, n);
        return parse(buf);
    }

    public TopEntity[] parse(Reader reader, Map params) throws IOException, ParserException, InvalidModelException {
        return parse(reader);
    }

    public TopEntity[] parse(StringBuffer source, Map params) throws ParserException, InvalidModelException {
        return parse(source);
    }

    public Set listKeywords() {
        return KEYWORDS;
    }

    public synchronized TopEntity[] parse(StringBuffer source) throws ParserException, InvalidModelException {
        src = source.toString();
        pos = 0;
        tok = null;
        List/*<TopEntity>*/ result = new ArrayList();
        // Every top entity is read as an ontology, so a document that holds a goal, a web service
        // or a mediator fails with a ParserException at the expected 'ontology' keyword in this
        // stub, while the wsmo4j WSML parser builds those entities as well.
        while (peek().type != EOF)
            result.add(ontology());
        return (TopEntity[]) result.toArray(new TopEntity[result.size()]);
    }

    // ---------------------------------------------------------------- document parts

    private Ontology ontology() throws ParserException, InvalidModelException {
        String variant = null;
        defaultNs = null;
        prefixes = new HashMap();
        if (isKeyword("wsmlVariant")) {
            next();
            variant = expect(IRI_TOKEN, "variant IRI").text;
        }
        if (isKeyword("namespace"))
            namespaces();
        expectKeyword("ontology");
        Ontology o = factory.createOntology((IRI) identifier(iri()));
        if (defaultNs != null)
            o.setDefaultNamespace(factory.createIRI(defaultNs));
        for (Iterator i = prefixes.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            o.addNamespace(factory.createNamespace((String) e.getKey(), factory.createIRI((String) e.getValue())));
        }
        if (variant != null)
            o.setWsmlVariant(variant);
        while (true) {
            if (isNfp())
                nfp(o);
            else if (isKeyword("importsOntology")) {
                next();
                for (Iterator i = items(0).iterator(); i.hasNext();)
                    o.addOntology(factory.getOntology((IRI) identifier((String) i.next())));
            } else if (isKeyword("usesMediator")) {
                next();
                for (Iterator i = items(0).iterator(); i.hasNext();)
                    o.addMediator((IRI) identifier((String) i.next()));
            } else
                break;
        }
        while (true) {
            if (isKeyword("concept"))
                concept(o);
            else if (isKeyword("instance"))
                instance(o);
            else if (isKeyword("relation"))
                relation(o);
            else if (isKeyword("relationInstance"))
                relationInstance(o);
            else if (isKeyword("axiom"))
                axiom(o);
            else if (peek().type == EOF || isKeyword("wsmlVariant") || isKeyword("namespace") || isKeyword("ontology"))
                return o;
            else
                throw error(peek(), "ontology element expected");
        }
    }

    private void namespaces() throws ParserException {
        next();
        if (peek().type == IRI_TOKEN) {
            defaultNs = next().text;
            return;
        }
        expectSymbol("{");
        while (true) {
            if (peek().type == IRI_TOKEN)
                defaultNs = next().text;
            else
                prefixes.put(expect(NAME, "namespace prefix").text, expect(IRI_TOKEN, "namespace IRI").text);
            if (!isSymbol(","))
                break;
            next();
        }
        expectSymbol("}");
    }

    private void concept(Ontology o) throws ParserException, InvalidModelException {
        next();
        Concept c = factory.getConcept(identifier(iri()));
        o.addConcept(c);
        if (isKeyword("subConceptOf")) {
            next();
            for (Iterator i = items(0).iterator(); i.hasNext();)
                c.addSuperConcept(factory.getConcept(identifier((String) i.next())));
        }
        if (isNfp())
            nfp(c);
        while (isIdentifierStart(peek())) {
            Attribute a = c.createAttribute(factory.createIRI(iri()));
            while (true) {
                if (isKeyword("inverseOf")) {
                    next();
                    expectSymbol("(");
                    a.setInverseOf(factory.createIRI(iri()));
                    expectSymbol(")");
                } else if (isKeyword("transitive") || isKeyword("symmetric") || isKeyword("reflexive")) {
                    String feature = next().text;
                    if (feature.equals("transitive"))
                        a.setTransitive(true);
                    else if (feature.equals("symmetric"))
                        a.setSymmetric(true);
                    else
                        a.setReflexive(true);
                } else
                    break;
            }
            if (isKeyword("ofType") || isKeyword("impliesType")) {
                a.setConstraining(next().text.equals("ofType"));
                if (isSymbol("(")) {
                    next();
                    int min = Integer.parseInt(expect(NUMBER, "cardinality").text);
                    int max = min;
                    if (isSymbol("*")) {
                        next();
                        max = Integer.MAX_VALUE;
                    } else if (peek().type == NUMBER)
                        max = Integer.parseInt(next().text);
                    expectSymbol(")");
                    a.setMinCardinality(min);
                    a.setMaxCardinality(max);
                }
                for (Iterator i = types().iterator(); i.hasNext();)
                    a.addType((Type) i.next());
            }
            if (isNfp())
                nfp(a);
        }
    }

    private void instance(Ontology o) throws ParserException, InvalidModelException {
        next();
        Instance inst = factory.getInstance(identifier(iri()));
        o.addInstance(inst);
        if (isKeyword("memberOf")) {
            next();
            for (Iterator i = items(0).iterator(); i.hasNext();)
                inst.addConcept(factory.getConcept(identifier((String) i.next())));
        }
        if (isNfp())
            nfp(inst);
        while (isIdentifierStart(peek())) {
            String attribute = iri();
            expectKeyword("hasValue");
            for (Iterator i = items(1).iterator(); i.hasNext();)
                inst.addAttributeValue(factory.createIRI(attribute), (Value) i.next());
        }
    }

    private void relation(Ontology o) throws ParserException, InvalidModelException {
        next();
        Relation r = factory.getRelation(identifier(iri()));
        o.addRelation(r);
        int arity = 0;
        if (isSymbol("/")) {
            next();
            arity = Integer.parseInt(expect(NUMBER, "arity").text);
        }
        if (isSymbol("(")) {
            next();
            for (byte p = 0; !isSymbol(")"); p++) {
                Parameter param = r.createParameter(p);
                if (!isKeyword("ofType") && !isKeyword("impliesType"))
                    throw error(peek(), "ofType or impliesType expected");
                param.setConstraining(next().text.equals("ofType"));
                for (Iterator i = types().iterator(); i.hasNext();)
                    param.addType((Type) i.next());
                if (!isSymbol(")"))
                    expectSymbol(",");
            }
            next();
        } else
            for (byte p = 0; p < arity; p++)
                r.createParameter(p);
        if (isKeyword("subRelationOf")) {
            next();
            for (Iterator i = items(0).iterator(); i.hasNext();)
                r.addSuperRelation(factory.getRelation(identifier((String) i.next())));
        }
        if (isNfp())
            nfp(r);
    }

    private void relationInstance(Ontology o) throws ParserException, InvalidModelException {
        next();
        String relation = iri();
        Identifier id = factory.createAnonymousID();
        if (!isSymbol("(")) {
            id = identifier(relation);
            relation = iri();
        }
        RelationInstance ri = factory.createRelationInstance(id, factory.getRelation(identifier(relation)));
        o.addRelationInstance(ri);
        Value[] args = arguments();
        for (int i = 0; i < args.length; i++)
            if (args[i] != null)
                ri.setParameterValue((byte) i, args[i]);
        if (isNfp())
            nfp(ri);
    }

    private void axiom(Ontology o) throws ParserException, InvalidModelException {
        next();
        Axiom ax = factory.createAxiom(identifier(iri()));
        o.addAxiom(ax);
        if (isNfp())
            nfp(ax);
        if (!isKeyword("definedBy"))
            return;
        next();
        while (true) {
            ax.addDefinition(leFactory.createLogicalExpression(expressionText()));
            Token t = peek();
            if (t.type == EOF || t.type == NAME && STARTERS.contains(t.text))
                return;
            pos = t.start;
            tok = null;
        }
    }

    /**
     * The raw text from here up to a '.' followed by white space or the end of the input.
     */
    private String expressionText() throws ParserException {
        int start = pos;
        while (pos < src.length()) {
            char c = src.charAt(pos);
            if (c == '"')
                string();
            else if (c == '_' && pos + 1 < src.length() && src.charAt(pos + 1) == '"') {
                pos++;
                string();
            } else if (c == '.' && (pos + 1 == src.length() || Character.isWhitespace(src.charAt(pos + 1)))) {
                String text = src.substring(start, pos).trim();
                pos++;
                if (text.length() == 0)
                    throw new ParserException("line " + lineOf(start) + ": empty logical expression");
                return text;
            } else
                pos++;
        }
        throw new ParserException("line " + lineOf(start) + ": logical expression without a final '.'");
    }

    private void nfp(Entity e) throws ParserException, InvalidModelException {
        next();
        while (!isKeyword("endnfp") && !isKeyword("endNonFunctionalProperties")) {
            IRI name = factory.createIRI(iri());
            expectKeyword("hasValue");
            for (Iterator i = items(2).iterator(); i.hasNext();) {
                Object v = i.next();
                if (v instanceof Identifier)
                    e.addNFPValue(name, (Identifier) v);
                else
                    e.addNFPValue(name, (Value) v);
            }
        }
        next();
    }

    // ---------------------------------------------------------------- identifiers, types, values

    /**
     * @return the IRI text of the next identifier, null for an anonymous one
     */
    private String iri() throws ParserException {
        Token t = next();
        if (t.type == IRI_TOKEN)
            return t.text;
        if (t.type == ANON)
            return null;
        if (t.type == QNAME) {
            int hash = t.text.indexOf('#');
            String ns = (String) prefixes.get(t.text.substring(0, hash));
            if (ns == null)
                throw error(t, "unknown namespace prefix");
            return ns + t.text.substring(hash + 1);
        }
        if (t.type == NAME && !KEYWORDS.contains(t.text)) {
            if (t.text.startsWith("_"))
                return WSML_NS + t.text.substring(1);
            if (defaultNs == null)
                throw error(t, "no default namespace for the name");
            return defaultNs + t.text;
        }
        throw error(t, "identifier expected");
    }

    private Identifier identifier(String iri) {
        return iri == null ? (Identifier) factory.createAnonymousID() : factory.createIRI(iri);
    }

    /**
     * @return List&lt;Object&gt;: one item or a { ... } list of them: IRI texts (kind 0, null for
     *         anonymous), values (1) or NFP values (2)
     */
    private List items(int kind) throws ParserException {
        List result = new ArrayList();
        boolean set = isSymbol("{");
        if (set)
            next();
        while (!set || !isSymbol("}")) {
            result.add(kind == 0 ? iri() : value(kind == 2));
            if (!set)
                return result;
            if (!isSymbol("}"))
                expectSymbol(",");
        }
        next();
        return result;
    }

    /**
     * @return List&lt;Type&gt;: data types for WSML data type IRIs, concepts otherwise
     */
    private List types() throws ParserException {
        List result = new ArrayList();
        for (Iterator i = items(0).iterator(); i.hasNext();) {
            String iri = (String) i.next();
            if (iri != null && iri.startsWith(WSML_NS))
                result.add(dataFactory.createWsmlDataType(iri));
            else
                result.add(factory.getConcept(identifier(iri)));
        }
        return result;
    }

    /**
     * A data value, or for an identifier: the Identifier itself in an NFP, its Instance elsewhere.
     */
    private Object value(boolean nfp) throws ParserException {
        Token t = peek();
        if (t.type == STRING)
            return dataFactory.createWsmlString(next().text);
        if (t.type == NUMBER) {
            String text = next().text;
            if (text.indexOf('.') >= 0)
                return dataFactory.createWsmlDecimal(new BigDecimal(text));
            return dataFactory.createWsmlInteger(new BigInteger(text));
        }
        if (!isIdentifierStart(t))
            throw error(t, "value expected");
        String iri = iri();
        if (isSymbol("(")) {
            Value[] args = arguments();
            if (iri != null && iri.startsWith(WSML_NS)) {
                if (iri.equals(WSML_NS + "boolean") && args.length == 1 && args[0] instanceof SimpleDataValue)
                    return dataFactory.createWsmlBoolean(Boolean.valueOf(String.valueOf(((SimpleDataValue) args[0]).getValue())));
                return dataFactory.createDataValue(dataFactory.createWsmlDataType(iri), args);
            }
        }
        Identifier id = identifier(iri);
        return nfp ? (Object) id : factory.getInstance(id);
    }

    /**
     * ( value, ... ); an empty place gives null.
     */
    private Value[] arguments() throws ParserException {
        expectSymbol("(");
        List result = new ArrayList();
        while (true) {
            result.add(isSymbol(",") || isSymbol(")") ? null : (Value) value(false));
            if (isSymbol(")"))
                break;
            expectSymbol(",");
        }
        next();
        if (result.size() == 1 && result.get(0) == null)
            result.clear();
        return (Value[]) result.toArray(new Value[result.size()]);
    }

    // ---------------------------------------------------------------- tokens

    private boolean isIdentifierStart(Token t) {
        return t.type == IRI_TOKEN || t.type == ANON || t.type == QNAME || t.type == NAME && !KEYWORDS.contains(t.text);
    }

    private boolean isKeyword(String k) throws ParserException {
        return peek().type == NAME && peek().text.equals(k);
    }

    private boolean isNfp() throws ParserException {
        return isKeyword("nfp") || isKeyword("nonFunctionalProperties");
    }

    private boolean isSymbol(String s) throws ParserException {
        return peek().type == SYMBOL && peek().text.equals(s);
    }

    private void expectKeyword(String k) throws ParserException {
        if (!isKeyword(k))
            throw error(peek(), "'" + k + "' expected");
        next();
    }

    private void expectSymbol(String s) throws ParserException {
        if (!isSymbol(s))
            throw error(peek(), "'" + s + "' expected");
        next();
    }

    private Token expect(int type, String what) throws ParserException {
        if (peek().type != type)
            throw error(peek(), what + " expected");
        return next();
    }

    private ParserException error(Token t, String message) {
        return new ParserException("line " + lineOf(t.start) + ": " + message
            + (t.type == EOF ? " at the end of the input" : " at '" + t.text + "'"));
    }

    private int lineOf(int offset) {
        int line = 1;
        for (int i = 0; i < offset && i < src.length(); i++)
            if (src.charAt(i) == '\n')
                line++;
        return line;
    }

    private Token next() throws ParserException {
        Token t = peek();
        tok = null;
        return t;
    }

    private Token peek() throws ParserException {
        if (tok != null)
            return tok;
        skipSpace();
        int start = pos;
        int n = src.length();
        if (pos >= n)
            return tok = new Token(EOF, "", start);
        char c = src.charAt(pos);
        char d = pos + 1 < n ? src.charAt(pos + 1) : ' ';
        if (c == '"')
            tok = new Token(STRING, string(), start);
        else if (c == '_' && d == '"') {
            pos++;
            tok = new Token(IRI_TOKEN, string(), start);
        } else if (c == '_' && d == '#') {
            pos += 2;
            tok = new Token(ANON, "_#", start);
        } else if (Character.isDigit(c) || c == '-' && Character.isDigit(d)) {
            pos++;
            while (pos < n && Character.isDigit(src.charAt(pos)))
                pos++;
            if (pos + 1 < n && src.charAt(pos) == '.' && Character.isDigit(src.charAt(pos + 1))) {
                pos++;
                while (pos < n && Character.isDigit(src.charAt(pos)))
                    pos++;
            }
            tok = new Token(NUMBER, src.substring(start, pos), start);
        } else if (Character.isLetter(c) || c == '_') {
            String name = name();
            if (pos + 1 < n && src.charAt(pos) == '#' && isNameChar(src.charAt(pos + 1))) {
                pos++;
                tok = new Token(QNAME, name + "#" + name(), start);
            } else
                tok = new Token(NAME, name, start);
        } else {
            pos++;
            tok = new Token(SYMBOL, String.valueOf(c), start);
        }
        return tok;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * Name characters, with '.' and '-' inside (followed by a name character).
     */
    private String name() {
        int start = pos;
        int n = src.length();
        while (pos < n && (isNameChar(src.charAt(pos))
            || (src.charAt(pos) == '.' || src.charAt(pos) == '-') && pos + 1 < n && isNameChar(src.charAt(pos + 1))))
            pos++;
        return src.substring(start, pos);
    }

    /**
     * A quoted text starting at pos; a backslash takes the next character as it is.
     */
    private String string() throws ParserException {
        int start = pos;
        StringBuffer buf = new StringBuffer();
        pos++;
        while (pos < src.length()) {
            char c = src.charAt(pos++);
            if (c == '"')
                return buf.toString();
            if (c == '\\' && pos < src.length())
                c = src.charAt(pos++);
            buf.append(c);
        }
        throw new ParserException("line " + lineOf(start) + ": unterminated string");
    }

    private void skipSpace() throws ParserException {
        int n = src.length();
        while (pos < n) {
            char c = src.charAt(pos);
            if (Character.isWhitespace(c))
                pos++;
            else if (c == '/' && pos + 1 < n && src.charAt(pos + 1) == '/') {
                while (pos < n && src.charAt(pos) != '\n')
                    pos++;
            } else if (c == '/' && pos + 1 < n && src.charAt(pos + 1) == '*') {
                int end = src.indexOf("*/", pos + 2);
                if (end < 0)
                    throw new ParserException("line " + lineOf(pos) + ": unterminated comment");
                pos = end + 2;
            } else
                return;
        }
    }
}
