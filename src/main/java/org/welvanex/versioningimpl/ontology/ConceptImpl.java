/*
 * Keeps a versioned concept's links to superconcepts, subconcepts, attributes and instances, and
 * the state needed to roll them back. Each link is kept on both ends: an add or remove here calls
 * the matching method on the other element, and a per-method boolean flag makes the call that
 * comes back return at once. The add and remove methods call signalChange and record entries
 * through addToChangeLog. createBackup parks the current lists in a copy held by old and gives
 * this object fresh lists with the same elements. dropChanges copies those fields back, dropBackup
 * forgets them, and all three pass the step on to the attributes.
 */
package org.welvanex.versioningimpl.ontology;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.welvanex.ontology.Attribute;
import org.welvanex.ontology.Concept;
import org.welvanex.ontology.Instance;
import org.welvanex.ontology.Ontology;
import org.welvanex.versioning.ChangeLog;
import org.welvanex.versioning.VersionIdentifier;
import org.welvanex.versioning.VersionedIRI;
import org.welvanex.versioning.VersionedOntology;
import org.welvanex.versioning.Versioning;
import org.welvanex.versioning.VersioningIRIPattern;
import org.welvanex.versioningimpl.VersionedEntity;
import org.welvanex.versioningimpl.common.WSMOFactoryImpl;
import org.wsmo.common.IRI;
import org.wsmo.common.Identifier;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;

/** Versioned concept identified by its id. Keeps super- and subconcepts, attributes
 * and instances, and supports backup and rollback of changes.
 */
public class ConceptImpl extends CommonImpl implements Concept, VersionedEntity {
	/**
	 * The state saved by createBackup, holding the lists that were current then; null when there
	 * is no backup, which makes dropChanges do nothing.
	 */
	protected ConceptImpl old;

	/**
	 * Replaced by newVersion and adoptVersioningPattern, so the identifier can change during the
	 * object's life.
	 */
	protected Identifier id;

	/**
	 * Receives every attribute made by createAttribute.
	 */
	protected WSMOFactoryImpl myFactory;

	/**
	 * Each add removes an equal entry before appending, so a list holds an element once, with the
	 * latest added last.
	 */
	protected List superConcepts;
	protected List subConcepts;
	protected List attributes;
	protected List instances;

	public ConceptImpl(Identifier vid, WSMOFactoryImpl factory) {
		id = vid;
		myFactory = factory;
		init();
	}

	/**
	 * Shares the other concept's lists instead of copying them; createBackup relies on this to
	 * move the current lists into the backup.
	 */
	public ConceptImpl(ConceptImpl other) {
		copyAllFrom(other);
	}

	/**
	 * createBackup calls this to detach the object from the lists that old now holds.
	 */
	protected void init() {
		superConcepts = new LinkedList();
		subConcepts = new LinkedList();
		attributes = new LinkedList();
		instances = new LinkedList();
		super.init();
	}

	/**
	 * A snapshot: later changes to the concept do not show through, and elements that are equal
	 * collapse into one.
	 */
	public Set listSuperConcepts() throws SynchronisationException {
		return Collections.unmodifiableSet(new HashSet(superConcepts));
	}

	/** Recursion block for the mutual calls between super- and subconcept
	 */
	private boolean addSuperConRecursionBlock = false;

	public void addSuperConcept(Concept superConcept) throws SynchronisationException, InvalidModelException {
		// A call that comes back from the superconcept's addSubConcept while this one runs ends
		// here, with no second change or log entry.
		if (addSuperConRecursionBlock)
			return;
		addSuperConRecursionBlock = true;
		try {
			if (superConcept == null)
				throw new IllegalArgumentException("adding null superConcept");
			signalChange();
			superConcepts.remove(superConcept);
			superConcepts.add(superConcept);
			try {
				// The check skips the call back when the other end already lists this concept; a
				// RuntimeException from the other end is ignored, so the local link and its log
				// entry still stand.
				if (!superConcept.listSubConcepts().contains(this))
					superConcept.addSubConcept(this);
			} catch (RuntimeException e) {
			}
			// Only this side logs the link: addSubConcept writes no entry but calls
			// addSuperConcept on the subconcept, so a link started from either end is logged once.
			addToChangeLog(ChangeLog.addSuperConcept(getIdentifier(), superConcept.getIdentifier()));
		}
		finally {
			// Reset in finally so an exception, such as the null check, does not leave the flag
			// set and block every later call.
			addSuperConRecursionBlock = false;
		}
	}

	/** Recursion block for the mutual calls between super- and subconcept
	 */
	private boolean removeSuperConRecursionBlock = false;

	public void removeSuperConcept(Concept superConcept) throws SynchronisationException, InvalidModelException {
		if (removeSuperConRecursionBlock)
			return;
		removeSuperConRecursionBlock = true;
		try {
			signalChange();
			if (superConcept == null)
				throw new IllegalArgumentException("removing null superConcept");
			// Removing a superconcept that is not listed leaves the list unchanged, yet the drop
			// entry below is still written.
			superConcepts.remove(superConcept);
			try {
				// No contains check: the flag on this side stops the call that comes back.
				superConcept.removeSubConcept(this);
			} catch (RuntimeException e) {
			}
			addToChangeLog(ChangeLog.dropSuperConcept(getIdentifier(), superConcept.getIdentifier()));
		}
		finally {
			removeSuperConRecursionBlock = false;
		}
	}

	public Set listSubConcepts() throws SynchronisationException {
		return Collections.unmodifiableSet(new HashSet(subConcepts));
	}

	/** Recursion block for the mutual calls between super- and subconcept
	 */
	private boolean addSubConRecursionBlock = false;

	public void addSubConcept(Concept subConcept) throws SynchronisationException, InvalidModelException {
		if (addSubConRecursionBlock)
			return;
		addSubConRecursionBlock = true;
		try {
			if (subConcept == null)
				throw new IllegalArgumentException("adding null subConcept");
			signalChange();
			subConcepts.remove(subConcept);
			subConcepts.add(subConcept);
			try {
				// No contains check is needed: a call back into addSubConcept returns on the flag,
				// and the subconcept's addSuperConcept writes the change-log entry for the link.
				subConcept.addSuperConcept(this);
			} catch (RuntimeException e) {
			}
		} finally {
			addSubConRecursionBlock = false;
		}
	}

	/** Recursion block for the mutual calls between super- and subconcept
	 */
	private boolean removeSubConRecursionBlock = false;

	public void removeSubConcept(Concept subConcept) throws SynchronisationException, InvalidModelException {
		if (removeSubConRecursionBlock)
			return;
		removeSubConRecursionBlock = true;
		try {
			signalChange();
			if (subConcept == null)
				throw new IllegalArgumentException("removing null subConcept");
			subConcepts.remove(subConcept);
			try {
				// The subconcept's removeSuperConcept writes the dropSuperConcept entry; this
				// method writes none of its own.
				subConcept.removeSuperConcept(this);
			} catch (RuntimeException e) {
			}
		} finally {
			removeSubConRecursionBlock = false;
		}
	}

	/**
	 * The attribute's IRI is brought to the concept's own version and pattern; an attribute of
	 * that IRI is returned where the concept has one.
	 */
	public Attribute createAttribute(IRI attID) throws SynchronisationException, InvalidModelException {
		// Runs even when an existing attribute is returned below.
		signalChange();
		// Puts the requested IRI in this concept's version and pattern, so the lookup and a new
		// attribute use the same identifier form as the concept.
		VersionedIRI vid = (VersionedIRI) updateVersionedIRI(WSMOFactoryImpl.getVersionedID(attID),
				Versioning.getVersionIdentifier(getIdentifier()), Versioning.getVersioningPattern(getIdentifier()));
		// Linear search: an equal identifier returns the existing attribute with no new object, no
		// factory call and no log entry.
		for (Iterator it = attributes.iterator(); it.hasNext();) {
			Attribute att = (Attribute) it.next();
			if (att.getIdentifier().equals(vid))
				return att;
		}
		AttributeImpl att = new AttributeImpl(this, vid);
		attributes.add(att);
		myFactory.createAttribute(att);
		addToChangeLog(ChangeLog.addAttribute(getIdentifier(), att.getIdentifier()));
		return att;
	}

	public void removeAttribute(Attribute attribute) throws SynchronisationException, InvalidModelException {
		signalChange();
		if (attribute == null)
			throw new IllegalArgumentException("removing null attribute");
		// Removes by equals; the drop entry is written even when the attribute was not listed.
		attributes.remove(attribute);
		addToChangeLog(ChangeLog.dropAttribute(getIdentifier(), attribute.getIdentifier()));
	}

	public Set listAttributes() throws SynchronisationException {
		return Collections.unmodifiableSet(new HashSet(attributes));
	}

	public Set listInstances() throws SynchronisationException {
		return Collections.unmodifiableSet(new HashSet(instances));
	}

	/** Recursion block for the mutual calls between concept and instance
	 */
	private boolean addInstanceRecursionBlock = false;

	public void addInstance(Instance inst) throws SynchronisationException, InvalidModelException {
		if (addInstanceRecursionBlock)
			return;
		addInstanceRecursionBlock = true;
		try {
			if (inst == null)
				throw new IllegalArgumentException("adding null instance");
			signalChange();
			instances.remove(inst);
			instances.add(inst);
			try {
				// A RuntimeException from the instance is ignored; no entry is logged here,
				// because the instance side logs the membership.
				if (!inst.listConcepts().contains(this))
					inst.addConcept(this);
			} catch (RuntimeException e) {
			}
		} finally {
			addInstanceRecursionBlock = false;
		}
	}

	/** Recursion block for the mutual calls between concept and instance
	 */
	private boolean removeInstanceRecursionBlock = false;

	public void removeInstance(Instance inst) throws SynchronisationException, InvalidModelException {
		if (removeInstanceRecursionBlock)
			return;
		removeInstanceRecursionBlock = true;
		try {
			signalChange();
			if (inst == null)
				throw new IllegalArgumentException("removing null instance");
			instances.remove(inst);
			try {
				// As with adding, the instance's removeConcept writes the log entry.
				inst.removeConcept(this);
			} catch (RuntimeException e) {
			}
		} finally {
			removeInstanceRecursionBlock = false;
		}
	}

	public Identifier getIdentifier() throws SynchronisationException {
		return id;
	}

	/**
	 * The attributes follow to the new version even where the concept's own id stays.
	 */
	public void newVersion(VersionIdentifier vi, VersioningIRIPattern pattern) throws InvalidModelException {
		Identifier oldid = id;
		Identifier tmpid = updateVersionedIRI(id, vi, pattern);
		// Only a real change of identifier is logged and marks the subconcepts' ontologies as
		// changed; an unchanged id skips both.
		if (!id.equals(tmpid)) {
			id = tmpid;
			addToChangeLog(ChangeLog.changeConceptID(oldid, getIdentifier()));
			//mark those ontologies as changed where subConcepts has been defined
			newVersionOfChildren(vi);
		}
		for (Iterator it = attributes.iterator(); it.hasNext();) {
			((AttributeImpl) it.next()).newVersion(vi, pattern);
		}
	}

	protected void newVersionOfChildren(VersionIdentifier vi) throws InvalidModelException {
		// A subconcept's ontology is flagged only when it is a VersionedOntology.
		for (Iterator it = subConcepts.iterator(); it.hasNext();) {
			Concept concept = (Concept) it.next();
			Ontology ont = concept.getOntology();
			if (ont instanceof VersionedOntology)
				((VersionedOntology) ont).setChanged();
		}
	}

	protected void tellOntologyToAddThis(Ontology ontology) throws InvalidModelException {
		ontology.addConcept(this);
	}

	public void dropChanges() {
		// Without a backup there is nothing to return to.
		if (old == null)
			return;
		copyAllFrom(old);
		// copyAllFrom has set old to the backup's own old; clearing it means one rollback uses up
		// the backup.
		old = null;
		// The attributes are now those of the restored list, and each rolls back its own state.
		for (Iterator it = attributes.iterator(); it.hasNext();) {
			((VersionedEntity) it.next()).dropChanges();
		}
	}

	/**
	 * Assigns references only: the lists are shared with c, not copied.
	 */
	protected void copyAllFrom(ConceptImpl c) {
		old = c.old;
		id = c.id;
		myFactory = c.myFactory;
		superConcepts = c.superConcepts;
		subConcepts = c.subConcepts;
		attributes = c.attributes;
		instances = c.instances;
		shallowNFPCopy(c);
	}

	public void createBackup() {
		// The copy takes the current lists, so they become the saved state.
		old = new ConceptImpl(this);
		// Attributes save their own state before the list is replaced; the same attribute objects
		// sit in both the old and the new list.
		for (Iterator it = attributes.iterator(); it.hasNext();) {
			((VersionedEntity) it.next()).createBackup();
		}
		// Fresh lists refilled with the same elements, so later edits change only this object's
		// lists and leave old's as they were.
		init();
		superConcepts.addAll(old.superConcepts);
		subConcepts.addAll(old.subConcepts);
		attributes.addAll(old.attributes);
		instances.addAll(old.instances);
		deepNFPCopy(old);
	}

	public void dropBackup() {
		// A commit keeps the current state; with old cleared, dropChanges does nothing.
		old = null;
		for (Iterator it = attributes.iterator(); it.hasNext();) {
			((VersionedEntity) it.next()).dropBackup();
		}
		super.cleanupAfterCommit();
	}

	/**
	 * Anything that is not a Concept is unequal before CommonImpl's comparison runs.
	 */
	public boolean equals(Object x) {
		if (x == this)
			return true;
		if (!(x instanceof Concept))
			return false;
		return super.equals(x);
	}

	public void adoptVersioningPattern(VersioningIRIPattern p) {
		// The identifier and each attribute's identifier take on the pattern p.
		id = adoptVersioningPattern(id, p);
		for (Iterator it = attributes.iterator(); it.hasNext();) {
			((AttributeImpl) it.next()).adoptVersioningPattern(p);
		}
	}
}
