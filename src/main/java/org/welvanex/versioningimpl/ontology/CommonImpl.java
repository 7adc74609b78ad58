/*
 * Base for versioned ontology elements. It keeps a map from NFP names to sets of values, the
 * owning OntologyImpl, and a buffer of change-log entries logged since creation or the last
 * cleanupAfterCommit. Once an owner is set, signalChange and each logged entry are also forwarded
 * to it. setOntology attaches an element: it renumbers the element under the owner's version and
 * pattern, forwards entries logged while it had no owner, and then calls the subclass hook that
 * registers the element with the ontology. Identity comes from the identifier alone: hashCode
 * hashes it and equals compares it with any Entity.
 */
package org.welvanex.versioningimpl.ontology;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.welvanex.ontology.Ontology;
import org.welvanex.ontology.OntologyElement;
import org.welvanex.ontology.Value;
import org.welvanex.versioning.ChangeLog;
import org.welvanex.versioning.VersionIdentifier;
import org.welvanex.versioning.VersionedIRI;
import org.welvanex.versioning.VersioningIRIPattern;
import org.welvanex.versioningimpl.VersionIdentifierImpl;
import org.welvanex.versioningimpl.common.URIRefImpl;
import org.wsmo.common.Entity;
import org.wsmo.common.IRI;
import org.wsmo.common.Identifier;
import org.wsmo.common.UnnumberedAnonymousID;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;

public abstract class CommonImpl implements OntologyElement {
	/**
	 * Each name maps to a non-empty set. The remove methods delete a name once its set empties.
	 */
	private Map values = new HashMap();
	private OntologyImpl owner;

	protected void init() {
		values = new HashMap();
	}

	public void signalChange() {
		// Without an owner, the change signal is dropped.
		if(owner!=null) owner.signalChange();
	}

	protected abstract void newVersion(VersionIdentifier vi,
			VersioningIRIPattern pattern) throws InvalidModelException;

	/**
	 * Appended on every call of the base addToChangeLog, whether or not an owner is set.
	 */
	private StringBuffer myChangeLog = new StringBuffer();

	public final Ontology getOntology() throws SynchronisationException {
		return owner;
	}

	public final void setOntology(Ontology ontology)
			throws InvalidModelException {
		// Setting the same owner again does nothing, so no renumbering and no repeated forwarding.
		if ( owner == ontology)
			return;
		// A null ontology fails this check too, so it throws IllegalArgumentException.
		if(!(ontology instanceof OntologyImpl)) throw new IllegalArgumentException("owner of versioned object can only be a versioned ontology");
		owner = (OntologyImpl) ontology;
		try {
			// Entries logged before the owner was set; newVersion forwards its own.
			String unforwarded = myChangeLog.toString();
			newVersion(owner.getVersionIdentifier(), owner
					.getVersioningPattern());
			// The owner therefore receives the rename entry before the earlier, unforwarded ones.
			owner.addToChangeLog(unforwarded);
			tellOntologyToAddThis(owner);
		} catch (InvalidModelException e) {
			// Callers of setOntology see a model error as an unchecked RuntimeException that wraps
			// it.
			throw new RuntimeException(e);
		}
	}

	protected abstract void tellOntologyToAddThis(Ontology ontology)
			throws InvalidModelException;

	/**
	 * A VersionedIRI is returned unchanged only when the version equals vi and the patterns are
	 * both null or equal. Otherwise it is rebuilt with vi and the pattern. An anonymous id gets a
	 * fresh one from the owner's factory, so the owner must be set. Any other id type throws. vi
	 * must not be null for a VersionedIRI.
	 */
	public final Identifier updateVersionedIRI(Identifier oldID,
			VersionIdentifier vi, VersioningIRIPattern pattern) {
		if (oldID instanceof VersionedIRI) {
			VersionedIRI viri = (VersionedIRI) oldID;
			VersioningIRIPattern oldp = viri.getVersioningPattern();
			if (vi.equals(viri.getVersionIdentifier())
					&& ((pattern == null && oldp == null) || (pattern != null && pattern
							.equals(oldp))))
				return viri;
			return changeIRIVersion(viri, vi, pattern);
		} else if (oldID instanceof UnnumberedAnonymousID) {
			return owner.myFactory.createAnonymousID();
		}
		throw new RuntimeException("Unsupported ID type: " + oldID.getClass());
	}

	public static final VersionedIRI changeIRIVersion(VersionedIRI iri,
			VersionIdentifier vi, VersioningIRIPattern pattern) {
		// Keeps the IRI without its version and attaches the new version and pattern.
		return new URIRefImpl(iri.getIRIWithoutVersionID(), vi, pattern);
	}

	/**
	 * The id rebuilt under the pattern, with the version the pattern finds in it (none when it
	 * finds none); an id the pattern does not match is returned as it is.
	 */
	protected static Identifier adoptVersioningPattern(Identifier id, VersioningIRIPattern p) {
		String strid = id.toString();
		if (!p.matches(strid))
			return id;
		String vids = p.getIRIVersionID(strid);
		// The version is looked up once here and shared by the new id.
		return new URIRefImpl(p.getURIWithoutVersion(strid), vids == null ? null : new VersionIdentifierImpl(vids), p);
	}

	public void addToChangeLog(String instance) {
		// Empty entries are not kept or forwarded.
		if(instance.length()==0) return;
		myChangeLog.append(instance);
		if(owner!=null)owner.addToChangeLog(instance);
	}

	public final Set listNFPValues(IRI name) throws SynchronisationException {
		Set retval = (Set) values.get(name);
		if (retval == null)
			return Collections.EMPTY_SET;
		// A read-only view, not a copy, so later changes to the values show through it.
		return Collections.unmodifiableSet(retval);
	}

	/**
	 * A fresh map whose sets are read-only views of the live sets, so value changes show through
	 * while added or removed names do not.
	 */
	public final Map listNFPValues() throws SynchronisationException {
		Map retval = new HashMap();
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			retval.put(e.getKey(), Collections.unmodifiableSet((Set) e
					.getValue()));
		}
		return Collections.unmodifiableMap(retval);
	}

	public final void addNFPValue(IRI name, Value value)
			throws SynchronisationException, InvalidModelException {
		// The change is signalled and an entry logged even when the value is already in the set.
		signalChange();
		Set vals = (Set) values.get(name);
		if (vals == null) {
			vals = new HashSet();
			values.put(name, vals);
		}
		vals.add(value);
		addToChangeLog(ChangeLog.addEntityNFP(this, name, value));
	}

	public final void addNFPValue(IRI name, Identifier value)
			throws SynchronisationException, InvalidModelException {
		signalChange();
		Set vals = (Set) values.get(name);
		if (vals == null) {
			vals = new HashSet();
			values.put(name, vals);
		}
		vals.add(value);
		addToChangeLog(ChangeLog.addEntityNFP(this, name, value));
	}

	public final void removeNFPValue(IRI name, Value value) {
		// Signalled even when nothing is removed; an entry is logged only when the value was
		// actually there.
		signalChange();
		Set vals = (Set) values.get(name);
		if (vals != null) {
			if (vals.remove(value)) {
				addToChangeLog(ChangeLog.dropEntityNFP(this, name, value));
			}
			if (vals.isEmpty())
				values.remove(name);
		}
	}

	public final void removeNFPValue(IRI name, Identifier value) {
		signalChange();
		Set vals = (Set) values.get(name);
		if (vals != null) {
			if (vals.remove(value)) {
				addToChangeLog(ChangeLog.dropEntityNFP(this, name, value));
			}
			if (vals.isEmpty())
				values.remove(name);
		}
	}

	public final void removeNFP(IRI name) {
		signalChange();
		// Logged only when the name had values.
		if (values.remove(name) != null)
			addToChangeLog(ChangeLog.dropEntityNFP(this, name));
	}

	/**
	 * Shares the NFP map and the owner of the other element.
	 */
	public final void shallowNFPCopy(CommonImpl other) {
		// After this, NFP edits on either object change the same map.
		values = other.values;
		owner = other.owner;
	}

	/**
	 * Copies the NFP values of the other element into this element's map, each name's values
	 * into a set of its own.
	 */
	public final void deepNFPCopy(CommonImpl other) {
		// Entries go into the current map without clearing it first, so callers reset it, as init
		// does, before copying.
		for (Iterator it = other.values.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			values.put(e.getKey(), new HashSet((Set) e.getValue()));
		}
	}

	/**
	 * Rebuilds the contents of the given map through a fresh HashMap.
	 */
	public final static void remapMap(Map map) {
		// Each key is inserted again into a fresh HashMap and hashed with its current hashCode. If
		// keys are now equal, the one met later in iteration wins, and the given map ends up with
		// that result.
		Map retval = new HashMap(map.size());
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			retval.put(e.getKey(), e.getValue());
		}
		map.clear();
		map.putAll(retval);
	}

	@Override
	public int hashCode() {
		// Matches equals, which also compares identifiers only.
		return getIdentifier().hashCode();
	}

	@Override
	public boolean equals(Object x) {
		if (x == this)
			return true;
		if (!(x instanceof Entity))
			return false;
		return getIdentifier().equals(((Entity) x).getIdentifier());
	}

	public void cleanupAfterCommit() {
		// Replaced with an empty buffer; entries already forwarded to the owner stay there.
		myChangeLog = new StringBuffer();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Needs a non-null identifier, or this throws.
		return getClass().getName() + " id: "
				+ getIdentifier().toString();
	}

}
