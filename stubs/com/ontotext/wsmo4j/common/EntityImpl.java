/*
 * Stand-in for the outside WSMO library (org.wsmo API, com.ontotext.wsmo4j implementation),
 * which no registry serves: only the members this project calls, written from its callers.
 */
package com.ontotext.wsmo4j.common;

import java.util.*;

import org.welvanex.ontology.Value;
import org.wsmo.common.*;

/**
 * Base of the plain entities: the identifier and the non-functional properties. Entities of the
 * same class are equal by identifier.
 */
public abstract class EntityImpl implements Entity {

    private final Identifier id;
    private final Map/*<IRI,Set>*/ nfps = new LinkedHashMap();

    protected EntityImpl(Identifier id) {
        this.id = id;
    }

    public Identifier getIdentifier() {
        return id;
    }

    public Map listNFPValues() {
        return copy(nfps);
    }

    public Set listNFPValues(IRI name) {
        Set values = (Set) nfps.get(name);
        return values == null ? Collections.EMPTY_SET : Collections.unmodifiableSet(values);
    }

    public void addNFPValue(IRI name, Value value) {
        addNFP(name, value);
    }

    public void addNFPValue(IRI name, Identifier value) {
        addNFP(name, value);
    }

    private void addNFP(IRI name, Object value) {
        Set values = (Set) nfps.get(name);
        if (values == null)
            nfps.put(name, values = new LinkedHashSet());
        values.add(value);
    }

    public void removeNFP(IRI name) {
        nfps.remove(name);
    }

    /**
     * An unmodifiable snapshot of a set, in its order.
     */
    protected static Set copy(Set s) {
        return Collections.unmodifiableSet(new LinkedHashSet(s));
    }

    /**
     * An unmodifiable snapshot of a map of sets, with unmodifiable sets.
     */
    protected static Map copy(Map/*<Object,Set>*/ m) {
        Map copy = new LinkedHashMap();
        for (Iterator i = m.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            copy.put(e.getKey(), Collections.unmodifiableSet((Set) e.getValue()));
        }
        return Collections.unmodifiableMap(copy);
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && id.equals(((Entity) o).getIdentifier());
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return getClass().getName() + "(" + id + ")";
    }
}
