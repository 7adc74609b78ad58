/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.ontology;

import java.util.*;

import org.welvanex.ontology.Value;
import org.welvanex.ontology.WsmlDataType;

/**
 * A value of a data type built from arguments, such as _date(2005, 12, 12). Equal by type and
 * arguments.
 */
public class ComplexDataValueImpl implements Value {

    private final WsmlDataType type;
    private final List/*<Value>*/ arguments;

    public ComplexDataValueImpl(WsmlDataType type, Value[] arguments) {
        this.type = type;
        this.arguments = Collections.unmodifiableList(Arrays.asList((Object[]) arguments.clone()));
    }

    public WsmlDataType getType() {
        return type;
    }

    /**
     * @return List&lt;Value&gt;, unmodifiable
     */
    public List listArguments() {
        return arguments;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ComplexDataValueImpl))
            return false;
        ComplexDataValueImpl v = (ComplexDataValueImpl) o;
        return type.equals(v.type) && arguments.equals(v.arguments);
    }

    public int hashCode() {
        return type.hashCode() * 31 + arguments.hashCode();
    }

    /**
     * The WSML form _local(arg, ...), local being the type IRI's part after '#'.
     */
    public String toString() {
        String iri = type.getIRI().toString();
        StringBuffer buf = new StringBuffer("_").append(iri.substring(iri.lastIndexOf('#') + 1)).append('(');
        for (Iterator i = arguments.iterator(); i.hasNext();)
            buf.append(i.next()).append(i.hasNext() ? ", " : "");
        return buf.append(')').toString();
    }
}
