/*
 * Keeps a versioned instance's concept memberships and its attribute values, held in a map from
 * versioned attribute identifier to an ordered set of values. Memberships are kept on both ends
 * like concept links, with per-method flags stopping the call that comes back, and the instance
 * side writes the membership entries to the change log. Value changes go through getVersionedID so
 * that keys share one form, and newVersion re-keys the map. createBackup saves the current list
 * and map in old and gives this object copies; dropChanges restores them and dropBackup forgets
 * them.
 */
package org.welvanex.versioningimpl.ontology;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.welvanex.ontology.Concept;
import org.welvanex.ontology.Instance;
import org.welvanex.ontology.Ontology;
import org.welvanex.ontology.Value;
import org.welvanex.versioning.ChangeLog;
import org.welvanex.versioning.VersionIdentifier;
import org.welvanex.versioning.VersioningIRIPattern;
import org.welvanex.versioningimpl.VersionedEntity;
import org.welvanex.versioningimpl.common.WSMOFactoryImpl;
import org.wsmo.common.Identifier;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;

/** Versioned instance, member of some concepts, with its attribute values keyed by the
 * attribute's identifier.
 */
public class InstanceImpl extends CommonImpl implements Instance, VersionedEntity {
	/**
	 * The state saved by createBackup, or null when there is none.
	 */
	private InstanceImpl old;

	private Identifier id;

	private List concepts;

	/**
	 * Every set held here is non-empty, because removeAttributeValue drops a key once its last
	 * value goes.
	 */
	private Map/*<Identifier,Set<Value>>*/ attributeValues;

	public InstanceImpl(Identifier instID) {
		id = instID;
		init();
	}

	/**
	 * Shares the other instance's list and map, which lets createBackup move them into the backup.
	 */
	public InstanceImpl(InstanceImpl other) {
		copyAllFrom(other);
	}

	private void copyAllFrom(InstanceImpl i) {
		old = i.old;
		id = i.id;
		concepts = i.concepts;
		attributeValues = i.attributeValues;
		shallowNFPCopy(i);
	}

	protected void init() {
		concepts = new LinkedList();
		attributeValues = new LinkedHashMap();
		super.init();
	}

	public Set listConcepts() throws SynchronisationException {
		return Collections.unmodifiableSet(new HashSet(concepts));
	}

	/** Recursion block for the mutual calls between instance and concept
	 */
	private boolean addConceptRecursionBlock = false;

	public void addConcept(Concept concept) throws SynchronisationException, InvalidModelException {
		if (addConceptRecursionBlock)
			return;
		addConceptRecursionBlock = true;
		try {
			if (concept == null)
				throw new IllegalArgumentException("adding null concept");
			signalChange();
			// Remove then add keeps one entry per concept and moves it to the end.
			concepts.remove(concept);
			concepts.add(concept);
			try {
				// A RuntimeException from the concept is ignored, so the membership and its log
				// entry below still stand.
				if (!concept.listInstances().contains(this))
					concept.addInstance(this);
			} catch (RuntimeException e) {
			}
			// ConceptImpl.addInstance logs nothing, so for a ConceptImpl this is the one entry for
			// the membership, whichever end starts it.
			addToChangeLog(ChangeLog.addInstanceConcept(getIdentifier(), concept.getIdentifier()));
		} finally {
			addConceptRecursionBlock = false;
		}
	}

	/** Recursion block for the mutual calls between instance and concept
	 */
	private boolean removeConceptRecursionBlock = false;

	public void removeConcept(Concept concept) throws SynchronisationException, InvalidModelException {
		if (removeConceptRecursionBlock)
			return;
		removeConceptRecursionBlock = true;
		try {
			signalChange();
			if (concept == null)
				throw new IllegalArgumentException("removing null concept");
			// The drop entry is written even if the concept was not listed.
			concepts.remove(concept);
			try {
				concept.removeInstance(this);
			} catch (RuntimeException e) {
			}
			addToChangeLog(ChangeLog.dropInstanceConcept(getIdentifier(), concept.getIdentifier()));
		} finally {
			removeConceptRecursionBlock = false;
		}
	}

	/**
	 * The map is new, but each value set is an unmodifiable view of the live set, so values added
	 * later to a listed attribute do show through.
	 */
	public Map listAttributeValues() throws SynchronisationException {
		Map retval = new LinkedHashMap();
		for (Iterator it = attributeValues.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			retval.put(e.getKey(), Collections.unmodifiableSet((Set) e.getValue()));
		}
		return Collections.unmodifiableMap(retval);
	}

	public Set listAttributeValues(Identifier attribute) throws SynchronisationException {
		// Looks up the key as given, without the getVersionedID step that add and remove apply.
		Set vals = (Set) attributeValues.get(attribute);
		// An attribute with no values gives the shared empty set rather than null.
		if (vals == null)
			return Collections.EMPTY_SET;
		return Collections.unmodifiableSet(vals);
	}

	public void addAttributeValue(Identifier attribute, Value value) throws SynchronisationException, InvalidModelException {
		signalChange();
		// Keys are stored in versioned form, so add and remove find the same key for the same
		// attribute.
		Identifier key = WSMOFactoryImpl.getVersionedID(attribute);
		Set vals = (Set) attributeValues.get(key);
		if (vals == null) {
			vals = new LinkedHashSet();
			attributeValues.put(key, vals);
		}
		// Adding a value that is already present leaves the set unchanged but still logs an entry.
		vals.add(value);
		addToChangeLog(ChangeLog.addInstanceAttributeValue(getIdentifier(), key, value));
	}

	public void removeAttributeValue(Identifier attribute, Value value) throws SynchronisationException, InvalidModelException {
		signalChange();
		Identifier key = WSMOFactoryImpl.getVersionedID(attribute);
		Set vals = (Set) attributeValues.get(key);
		if (vals != null) {
			// Only a value that was actually removed is logged.
			if (vals.remove(value))
				addToChangeLog(ChangeLog.dropInstanceAttributeValue(getIdentifier(), key, value));
			if (vals.isEmpty())
				attributeValues.remove(key);
		}
	}

	public Identifier getIdentifier() throws SynchronisationException {
		return id;
	}

	/**
	 * The values are re-keyed by their attributes' identifiers in the new version, so that they
	 * stay reachable under the attributes' current identifiers.
	 */
	public void newVersion(VersionIdentifier vi, VersioningIRIPattern pattern) throws InvalidModelException {
		Identifier oldid = id;
		Identifier newID = updateVersionedIRI(id, vi, pattern);
		if (!id.equals(newID)) {
			id = newID;
			addToChangeLog(ChangeLog.changeInstanceID(oldid, getIdentifier()));
		}
		// Builds the map again with new value sets; if two old keys map to the same new key, the
		// later one in iteration order replaces the earlier.
		Map rekeyed = new LinkedHashMap();
		for (Iterator it = attributeValues.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			rekeyed.put(updateVersionedIRI((Identifier) e.getKey(), vi, pattern), new LinkedHashSet((Set) e.getValue()));
		}
		attributeValues = rekeyed;
	}

	protected void tellOntologyToAddThis(Ontology ontology) throws InvalidModelException {
		ontology.addInstance(this);
	}

	public void dropChanges() {
		if (old == null)
			return;
		copyAllFrom(old);
		// One rollback uses up the backup.
		old = null;
	}

	public void createBackup() {
		// The copy takes the current list and map as the saved state.
		old = new InstanceImpl(this);
		init();
		concepts.addAll(old.concepts);
		// Each value set is copied, so later value edits do not reach the sets held by old.
		for (Iterator it = old.attributeValues.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			attributeValues.put(e.getKey(), new LinkedHashSet((Set) e.getValue()));
		}
		deepNFPCopy(old);
	}

	public void dropBackup() {
		old = null;
		super.cleanupAfterCommit();
	}

	public boolean equals(Object x) {
		if (x == this)
			return true;
		if (!(x instanceof Instance))
			return false;
		return super.equals(x);
	}

	public void adoptVersioningPattern(VersioningIRIPattern p) {
		// Only the instance's own identifier changes; the keys of the attribute values keep their
		// form.
		id = adoptVersioningPattern(id, p);
	}
}
