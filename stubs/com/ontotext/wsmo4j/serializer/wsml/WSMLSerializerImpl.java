/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.serializer.wsml;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
import org.welvanex.ontology.WsmlDataType;
import org.wsmo.common.Entity;
import org.wsmo.common.Identifier;
import org.wsmo.common.Namespace;
import org.wsmo.common.TopEntity;
import org.wsmo.common.UnnumberedAnonymousID;
import org.wsmo.wsml.Serializer;

import com.ontotext.wsmo4j.ontology.ComplexDataValueImpl;
import com.ontotext.wsmo4j.parser.wsml.ParserImpl;

/**
 * Writes ontologies in the WSML subset that ParserImpl reads; other top entities are skipped.
 * Elements, attributes, properties and value sets are sorted, so the output is stable.
 */
public class WSMLSerializerImpl implements Serializer {

    private static final String WSML_NS = ParserImpl.WSML_NS;
    private static final String NAME = "[A-Za-z][A-Za-z0-9_]*([.-][A-Za-z0-9_]+)*";
    private static final String LOCAL = "[A-Za-z0-9_]+([.-][A-Za-z0-9_]+)*";
    private static final String IN = "    ";

    // namespaces of the ontology being written
    private String defaultNs;
    private List/*<Namespace>*/ prefixed;

    public WSMLSerializerImpl(Map params) {
    }

    public void serialize(TopEntity[] items, Writer writer) throws IOException {
        StringBuffer buf = new StringBuffer();
        serialize(items, buf);
        writer.write(buf.toString());
        writer.flush();
    }

    public void serialize(TopEntity[] items, Writer writer, Map params) throws IOException {
        serialize(items, writer);
    }

    public void serialize(TopEntity[] items, StringBuffer target, Map params) {
        serialize(items, target);
    }

    public synchronized void serialize(TopEntity[] items, StringBuffer target) {
        boolean first = true;
        for (int i = 0; i < items.length; i++) {
            if (!(items[i] instanceof Ontology))
                continue;
            if (!first)
                target.append("\n");
            first = false;
            ontology((Ontology) items[i], target);
        }
    }

    private void ontology(Ontology o, StringBuffer out) {
        Namespace dns = o.getDefaultNamespace();
        defaultNs = dns == null || dns.getIRI() == null ? null : dns.getIRI().toString();
        List names = new ArrayList();
        prefixed = new ArrayList();
        for (Iterator i = o.listNamespaces().iterator(); i.hasNext();) {
            Namespace ns = (Namespace) i.next();
            if (ns.getPrefix() != null && ns.getPrefix().length() > 0) {
                names.add(ns.getPrefix() + " " + quote(ns.getIRI().toString(), "_\""));
                if (ns.getPrefix().matches(NAME) && !ParserImpl.KEYWORDS.contains(ns.getPrefix()))
                    prefixed.add(ns);
            }
        }
        Collections.sort(names);
        if (defaultNs != null)
            names.add(0, quote(defaultNs, "_\""));
        if (o.getWsmlVariant() != null)
            out.append("wsmlVariant ").append(quote(o.getWsmlVariant(), "_\"")).append("\n\n");
        if (!names.isEmpty())
            out.append("namespace { ").append(join(names, ",\n" + IN)).append(" }\n\n");
        out.append("ontology ").append(id(o)).append("\n");
        nfp(o, IN, out);
        if (!o.listOntologies().isEmpty())
            out.append(IN).append("importsOntology ").append(list(o.listOntologies(), true)).append("\n");
        if (!o.listMediators().isEmpty())
            out.append(IN).append("usesMediator ").append(list(o.listMediators(), true)).append("\n");
        elements(o.listConcepts(), out);
        elements(o.listInstances(), out);
        elements(o.listRelations(), out);
        elements(o.listRelationInstances(), out);
        elements(o.listAxioms(), out);
    }

    private void elements(Set/*<Entity>*/ elements, StringBuffer out) {
        List texts = new ArrayList();
        for (Iterator i = elements.iterator(); i.hasNext();) {
            Entity e = (Entity) i.next();
            String key = e.getIdentifier() instanceof UnnumberedAnonymousID ? "_#" : e.getIdentifier().toString();
            texts.add(key + "\u0000" + element(e));
        }
        Collections.sort(texts);
        for (Iterator i = texts.iterator(); i.hasNext();) {
            String s = (String) i.next();
            out.append("\n").append(s.substring(s.indexOf('\u0000') + 1));
        }
    }

    private String element(Entity e) {
        StringBuffer out = new StringBuffer();
        if (e instanceof Concept) {
            Concept c = (Concept) e;
            out.append("concept ").append(id(c));
            if (!c.listSuperConcepts().isEmpty())
                out.append(" subConceptOf ").append(list(c.listSuperConcepts(), true));
            out.append("\n");
            nfp(c, IN, out);
            List attributes = new ArrayList();
            for (Iterator i = c.listAttributes().iterator(); i.hasNext();)
                attributes.add(attribute((Attribute) i.next()));
            Collections.sort(attributes);
            out.append(join(attributes, ""));
        } else if (e instanceof Instance) {
            Instance inst = (Instance) e;
            out.append("instance ").append(id(inst));
            if (!inst.listConcepts().isEmpty())
                out.append(" memberOf ").append(list(inst.listConcepts(), true));
            out.append("\n");
            nfp(inst, IN, out);
            out.append(hasValues(inst.listAttributeValues(), IN));
        } else if (e instanceof Relation) {
            Relation r = (Relation) e;
            List params = r.listParameters();
            out.append("relation ").append(id(r)).append("/").append(params.size());
            boolean typed = false;
            List texts = new ArrayList();
            for (Iterator i = params.iterator(); i.hasNext();) {
                Parameter p = (Parameter) i.next();
                typed |= p != null && (p.isConstraining() || !p.listTypes().isEmpty());
                texts.add(p == null ? "impliesType { }" : (p.isConstraining() ? "ofType " : "impliesType ") + list(p.listTypes(), false));
            }
            if (typed)
                out.append(" (").append(join(texts, ", ")).append(")");
            if (!r.listSuperRelations().isEmpty())
                out.append(" subRelationOf ").append(list(r.listSuperRelations(), true));
            out.append("\n");
            nfp(r, IN, out);
        } else if (e instanceof RelationInstance) {
            RelationInstance ri = (RelationInstance) e;
            out.append("relationInstance ");
            if (!(ri.getIdentifier() instanceof UnnumberedAnonymousID))
                out.append(id(ri)).append(" ");
            List texts = new ArrayList();
            for (Iterator i = ri.listParameterValues().iterator(); i.hasNext();) {
                Object v = i.next();
                texts.add(v == null ? "" : value(v));
            }
            out.append(id(ri.getRelation())).append("(").append(join(texts, ", ")).append(")\n");
            nfp(ri, IN, out);
        } else if (e instanceof Axiom) {
            Axiom ax = (Axiom) e;
            out.append("axiom ").append(id(ax)).append("\n");
            nfp(ax, IN, out);
            if (!ax.listDefinitions().isEmpty()) {
                List texts = new ArrayList();
                for (Iterator i = ax.listDefinitions().iterator(); i.hasNext();)
                    texts.add(IN + IN + i.next() + " .\n");
                Collections.sort(texts);
                out.append(IN).append("definedBy\n").append(join(texts, ""));
            }
        }
        return out.toString();
    }

    private String attribute(Attribute a) {
        StringBuffer out = new StringBuffer(IN).append(id(a));
        if (a.getInverseOf() != null)
            out.append(" inverseOf(").append(id(a.getInverseOf())).append(")");
        if (a.isTransitive())
            out.append(" transitive");
        if (a.isSymmetric())
            out.append(" symmetric");
        if (a.isReflexive())
            out.append(" reflexive");
        boolean cardinality = a.getMinCardinality() != 0 || a.getMaxCardinality() != Integer.MAX_VALUE;
        if (a.isConstraining() || cardinality || !a.listTypes().isEmpty()) {
            out.append(a.isConstraining() ? " ofType" : " impliesType");
            if (cardinality)
                out.append(" (").append(a.getMinCardinality()).append(" ")
                    .append(a.getMaxCardinality() == Integer.MAX_VALUE ? "*" : String.valueOf(a.getMaxCardinality())).append(")");
            out.append(" ").append(list(a.listTypes(), false));
        }
        out.append("\n");
        nfp(a, IN + IN, out);
        return out.toString();
    }

    private void nfp(Entity e, String indent, StringBuffer out) {
        String lines = hasValues(e.listNFPValues(), indent + IN);
        if (lines.length() > 0)
            out.append(indent).append("nonFunctionalProperties\n").append(lines)
                .append(indent).append("endNonFunctionalProperties\n");
    }

    /**
     * @param values Map&lt;Identifier,Set&lt;Object&gt;&gt;: one "name hasValue value(s)" line each
     */
    private String hasValues(Map values, String indent) {
        List lines = new ArrayList();
        for (Iterator i = values.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            Set set = (Set) entry.getValue();
            if (set != null && !set.isEmpty())
                lines.add(indent + id(entry.getKey()) + " hasValue " + list(set, false) + "\n");
        }
        Collections.sort(lines);
        return join(lines, "");
    }

    /**
     * One item as it is, several (or none) as { a, b }, sorted.
     */
    private String list(Collection items, boolean identifiers) {
        List texts = new ArrayList();
        for (Iterator i = items.iterator(); i.hasNext();) {
            Object item = i.next();
            texts.add(identifiers ? id(item) : value(item));
        }
        if (texts.size() == 1)
            return (String) texts.get(0);
        Collections.sort(texts);
        return texts.isEmpty() ? "{ }" : "{ " + join(texts, ", ") + " }";
    }

    /**
     * A value, a type or an identifier in WSML form; a data value of several arguments is
     * written from its parts, as _name(arg, ...).
     */
    private String value(Object v) {
        if (v instanceof SimpleDataValue) {
            Object x = ((SimpleDataValue) v).getValue();
            if (x instanceof String)
                return quote((String) x, "\"");
            if (x instanceof Boolean)
                return "_boolean(\"" + x + "\")";
            if (x instanceof BigDecimal) {
                String s = ((BigDecimal) x).toPlainString();
                return s.indexOf('.') < 0 ? s + ".0" : s;
            }
            if (x instanceof Number)
                return x.toString();
        }
        if (v instanceof ComplexDataValueImpl) {
            List texts = new ArrayList();
            for (Iterator i = ((ComplexDataValueImpl) v).listArguments().iterator(); i.hasNext();) {
                Object arg = i.next();
                texts.add(arg == null ? "" : value(arg));
            }
            return id(((ComplexDataValueImpl) v).getType().getIRI()) + "(" + join(texts, ", ") + ")";
        }
        if (v instanceof WsmlDataType)
            return id(((WsmlDataType) v).getIRI());
        if (v instanceof Entity || v instanceof Identifier)
            return id(v);
        return String.valueOf(v);
    }

    /**
     * The shortest form of an identifier (or an entity's) that reads back to the same IRI.
     */
    private String id(Object o) {
        if (o instanceof Entity)
            o = ((Entity) o).getIdentifier();
        if (o instanceof UnnumberedAnonymousID)
            return "_#";
        String iri = o.toString();
        if (iri.startsWith(WSML_NS) && iri.substring(WSML_NS.length()).matches(NAME))
            return "_" + iri.substring(WSML_NS.length());
        String best = quote(iri, "_\"");
        if (defaultNs != null && iri.startsWith(defaultNs)) {
            String local = iri.substring(defaultNs.length());
            if (local.matches(NAME) && !ParserImpl.KEYWORDS.contains(local) && local.length() < best.length())
                best = local;
        }
        for (Iterator i = prefixed.iterator(); i.hasNext();) {
            Namespace ns = (Namespace) i.next();
            String nsIri = ns.getIRI().toString();
            if (iri.startsWith(nsIri) && iri.substring(nsIri.length()).matches(LOCAL)) {
                String form = ns.getPrefix() + "#" + iri.substring(nsIri.length());
                if (form.length() < best.length() || form.length() == best.length() && form.compareTo(best) < 0)
                    best = form;
            }
        }
        return best;
    }

    private static String quote(String text, String open) {
        StringBuffer buf = new StringBuffer(open);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '"')
                buf.append('\\');
            buf.append(c);
        }
        return buf.append('"').toString();
    }

    private static String join(List texts, String separator) {
        StringBuffer buf = new StringBuffer();
        for (Iterator i = texts.iterator(); i.hasNext();) {
            buf.append(i.next());
            if (i.hasNext())
                buf.append(separator);
        }
        return buf.toString();
    }
}
