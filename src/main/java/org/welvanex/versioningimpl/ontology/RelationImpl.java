/*
 * Models a versioned relation whose super- and subrelation lists, position-indexed parameter list
 * and instance list stay linked with the objects on the other side. Each edit is marked through
 * signalChange, and most are also written to the change log. Each mutual link method sets its own
 * flag before calling the other side, so the call that comes back returns at once. createBackup
 * saves the current lists in old and has each parameter back itself up. dropChanges restores the
 * lists and rolls the parameters back, while dropBackup discards the saved state. Removing a
 * parameter also shifts the values in every linked instance.
 */
package org.welvanex.versioningimpl.ontology;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.welvanex.ontology.Ontology;
import org.welvanex.ontology.Parameter;
import org.welvanex.ontology.Relation;
import org.welvanex.ontology.RelationInstance;
import org.welvanex.versioning.ChangeLog;
import org.welvanex.versioning.VersionIdentifier;
import org.welvanex.versioning.VersionedOntology;
import org.welvanex.versioning.VersioningIRIPattern;
import org.welvanex.versioningimpl.VersionIdentifierImpl;
import org.welvanex.versioningimpl.VersionedEntity;
import org.welvanex.versioningimpl.common.URIRefImpl;
import org.wsmo.common.Identifier;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;

/** Versioned relation identified by its id. Keeps super- and subrelations, parameters
 * and relation instances, and supports backup and rollback of changes.
 */
public class RelationImpl extends CommonImpl implements Relation, VersionedEntity {
	/**
	 * Backup taken by createBackup; null when there is nothing to roll back.
	 */
	protected RelationImpl old;
	
	protected Identifier id;
	
	protected List superRelations;
	protected List subRelations;
	/**
	 * The index is the parameter position, and slots below the highest created position may hold
	 * null.
	 */
	protected List parameters;
	protected List instances;
	
	public RelationImpl(Identifier vid) {
		id = vid;
		init();
	}
	
	public RelationImpl(RelationImpl other) {
		copyAllFrom(other);
	}

	protected void init() {
		superRelations = new LinkedList();
		subRelations = new LinkedList();
		parameters = new ArrayList();
		instances = new LinkedList();
		super.init();
	}
	
	public Set listSuperRelations() throws SynchronisationException {
		return Collections.unmodifiableSet(new HashSet(superRelations));
	}

	/** Recursion block for the mutual calls between super- and subrelation
	 */
	private boolean addSuperRelRecursionBlock = false;
	
	public void addSuperRelation(Relation superRelation) throws SynchronisationException, InvalidModelException {
		if (addSuperRelRecursionBlock)
			return;
		addSuperRelRecursionBlock = true;
		try {
			if (superRelation == null)
				throw new IllegalArgumentException("adding null superRelation");
			signalChange();
			superRelations.remove(superRelation);
			superRelations.add(superRelation);
			// A RuntimeException from the other side is ignored, so this side's change stays in
			// place.
			try {
				// Trace: C.addSuperRelation(P) adds P, then P.addSubRelation(C) adds C and calls
				// back C.addSuperRelation(P), which returns at once because this flag is still
				// set.
				if (!superRelation.listSubRelations().contains(this))
					superRelation.addSubRelation(this);
			} catch (RuntimeException e) {
			} 
			// The link is logged here whichever side started it, since addSubRelation writes no
			// entry itself.
			addToChangeLog(ChangeLog.addSuperRelation(getIdentifier(), superRelation.getIdentifier()));
		}
		finally {
			addSuperRelRecursionBlock = false;
		}
	}

	/** Recursion block for the mutual calls between super- and subrelation
	 */
	private boolean removeSuperRelRecursionBlock = false;
	
	public void removeSuperRelation(Relation superRelation) throws SynchronisationException, InvalidModelException {
		if (removeSuperRelRecursionBlock)
			return;
		removeSuperRelRecursionBlock = true;
		try {
			// signalChange runs before the null check, so a null argument still marks the relation
			// as changed.
			signalChange();
			if (superRelation == null)
				throw new IllegalArgumentException("removing null superRelation");
			superRelations.remove(superRelation);
			try {
				// This calls back into removeSuperRelation on this relation, which returns at once
				// while the flag is set.
				superRelation.removeSubRelation(this);
			} catch (RuntimeException e) {
			} 
			addToChangeLog(ChangeLog.dropSuperRelation(getIdentifier(), superRelation.getIdentifier()));
		}
		finally {
			removeSuperRelRecursionBlock = false;
		}
		
	}

	public List listParameters() throws SynchronisationException {
		return Collections.unmodifiableList(new ArrayList(parameters));
	}
	
	public Parameter getParameter(byte pos) throws SynchronisationException {
		// Throws IndexOutOfBoundsException past the last created position, and returns null for a
		// padded slot.
		return (Parameter) parameters.get(pos);
	}

	public Parameter createParameter(byte pos) throws SynchronisationException, InvalidModelException {
		// An existing parameter at that position is returned without signalling or logging
		// anything.
		if (parameters.size() > pos) {
			Object param = parameters.get(pos);
			if (param != null) {
				return (Parameter) param;
			}
		}
		signalChange();
		
		Parameter retval = new ParameterImpl(this,pos);
		// pad missing lower positions with null
		while (parameters.size() <= pos)
			parameters.add(null);
		// Example: with two parameters and pos 4, slots 2 and 3 become null and slot 4 holds the
		// new parameter.
		parameters.set(pos,retval);
		addToChangeLog("// creation of parameter not changelogged yet\n");
		return retval;
	}

	public void removeParameter(Parameter parameter) throws SynchronisationException, InvalidModelException {
		if (parameter == null) 
			throw new IllegalArgumentException("cannot remove null parameter");
		if (!(parameter instanceof ParameterImpl))
		
		{
			throw new IllegalArgumentException("can only remove versioned parameters");
		}
		// ParameterImpl does not override equals, so indexOf finds this exact object. If it is
		// absent, the result is -1, which stays -1 after the cast, so nothing is removed.
		byte pos = (byte) parameters.indexOf(parameter);
		if (pos >= 0)
			removeParameter(pos);
	}

	
	public Identifier getIdentifier() throws SynchronisationException {
		return id;
	}
	
	public void newVersion(VersionIdentifier vi, VersioningIRIPattern pattern) throws InvalidModelException {
		Identifier oldid = id;
		// An unchanged identifier means no rename, no log entry and no ontologies marked.
		Identifier tmpid = updateVersionedIRI(id, vi, pattern);
		//do not create a new version called the same
		if (id.equals(tmpid)) 
			return;
		
		id = tmpid;
		addToChangeLog(ChangeLog.changeRelationID(oldid, getIdentifier()));
		//mark those ontologies as changed where subRelations has been defined
		newVersionOfChildren(vi);
	}

	/**
	 * Marks as changed each versioned ontology that holds a subrelation of this relation, whose
	 * identifier has just changed.
	 */
	protected void newVersionOfChildren(VersionIdentifier vi) throws InvalidModelException {
		for (Iterator it = subRelations.iterator(); it.hasNext();) {
			Relation relation = (Relation)it.next();
			Ontology ont = relation.getOntology();
			if (ont instanceof VersionedOntology)
				((VersionedOntology)ont).setChanged();
			
		}
		
	}
	
	protected void tellOntologyToAddThis(Ontology ontology) throws InvalidModelException {
		ontology.addRelation(this);
	}

	
	public void dropChanges() {
		if (old == null)
			return;
		copyAllFrom(old);
		old = null;
		// The restored list holds the same parameter objects, so each one then restores its own
		// state from its own backup.
		allChildrenDropChanges();
	}
	
	protected void allChildrenDropChanges() {
		for (Iterator it = parameters.iterator(); it.hasNext(); ) {
			// positions below the highest one created stay null
			Object param = it.next();
			if (param != null)
				((VersionedEntity)param).dropChanges();
		}
	}
	
	protected void copyAllFrom(RelationImpl r) {
		old = r.old;
		id = r.id;
		superRelations = r.superRelations;
		subRelations = r.subRelations;
		instances = r.instances;
		parameters = r.parameters;
		shallowNFPCopy(r);
	}
	
	public void createBackup() {
		old = new RelationImpl(this);
		allChildrenCreateBackup();
		// old keeps the current list objects, and init gives this relation fresh lists that are
		// filled below with the same elements, so later edits leave the backup unchanged.
		init();
		superRelations.addAll(old.superRelations);
		parameters.addAll(old.parameters);
		subRelations.addAll(old.subRelations);
		instances.addAll(old.instances);
		deepNFPCopy(old);
	}
	
	protected void allChildrenCreateBackup() {
		for (Iterator it = parameters.iterator(); it.hasNext(); ) {
			Object param = it.next();
			if (param != null)
				((VersionedEntity)param).createBackup();
		}
	}
	
	public void dropBackup() {
		old = null;
		super.cleanupAfterCommit();
	}

	public Set listSubRelations() throws SynchronisationException {
		return Collections.unmodifiableSet(new HashSet(subRelations));
	}
	
	/** Recursion block for the mutual calls between super- and subrelation
	 */
	private boolean addSubRelRecursionBlock = false;
	
	public void addSubRelation(Relation subRelation) throws SynchronisationException, InvalidModelException {
		if (addSubRelRecursionBlock)
			return;
		addSubRelRecursionBlock = true;
		try {
			if (subRelation == null)
				throw new IllegalArgumentException("adding null subRelation");
			signalChange();
			subRelations.remove(subRelation);
			subRelations.add(subRelation);
			try {
				// Calls back into addSuperRelation on the subrelation, which finds this relation
				// already listing it and writes the change log entry.
				subRelation.addSuperRelation(this);
			} catch (RuntimeException e) {
			} 
		} finally {
			addSubRelRecursionBlock = false;
		}
	}

	/** Recursion block for the mutual calls between super- and subrelation
	 */
	private boolean removeSubRelRecursionBlock = false;
	
	public void removeSubRelation(Relation subRelation) throws SynchronisationException, InvalidModelException {
		if (removeSubRelRecursionBlock)
			return;
		removeSubRelRecursionBlock = true;
		try {
			signalChange();
			if (subRelation == null)
				throw new IllegalArgumentException("removing null subRelation");
			subRelations.remove(subRelation);
			try {
				// The reverse call logs the dropped link through removeSuperRelation.
				subRelation.removeSuperRelation(this);
			} catch (RuntimeException e) {
			} 
		} finally {
			removeSubRelRecursionBlock = false;
		}
	}

	
	public void removeParameter(byte pos) throws SynchronisationException, InvalidModelException {
		signalChange();
		// the values of the relation instances move down with their parameters
		for (Iterator it = instances.iterator(); it.hasNext();) {
			RelationInstance inst = (RelationInstance) it.next();
			// Each value moves down one slot from pos onward. Example: values a, b, c with pos 0
			// become b, c, c, and once parameters has two entries, the instance trims them to b, c
			// the next time it reads or writes.
			for (int i = pos; i < parameters.size() - 1; i++)
				inst.setParameterValue((byte) i, inst.getParameterValue((byte) (i + 1)));
		}
		// The byte widens to int, so this removes by index, not by object.
		parameters.remove(pos);
		// Shifted parameters get their new position so their log entries and hash codes match it.
		for (int i = pos; i < parameters.size(); i++)
			if (parameters.get(i) != null)
				((ParameterImpl) parameters.get(i)).pos = (byte) i;
		addToChangeLog("// removal of parameter not changelogged yet\n");
	}

	/** Recursion block for the mutual calls between relation and relation instance
	 */
	private boolean addInstanceRecursionBlock = false;
	
	public void addRelationInstance(RelationInstance inst) throws SynchronisationException, InvalidModelException {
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
				// setRelation finds this instance already listed and does not call back.
				inst.setRelation(this);
			} catch (RuntimeException e) {
			} 
		} finally {
			addInstanceRecursionBlock = false;
		}
	}

	/**
	 * Only this side changes; the instance keeps its reference to this relation.
	 */
	public void removeRelationInstance(RelationInstance inst) throws SynchronisationException, InvalidModelException {
		signalChange();
		if (inst == null)
			throw new IllegalArgumentException("removing null instance");
		instances.remove(inst);
	}

	public Set listRelationInstances() throws SynchronisationException {
		return Collections.unmodifiableSet(new HashSet(instances));
	}
	
	public boolean equals(Object x) {
		if (x == this)
			return true;
		// Anything that is not a Relation is unequal; other cases fall to the inherited
		// comparison.
		if (!(x instanceof Relation))
			return false;
		return super.equals(x);
	}

	public void adoptVersioningPattern(VersioningIRIPattern p) {
		String strid = id.toString();
		// When the identifier matches the pattern, it is rebuilt from the unversioned URI plus the
		// version part if one is found; otherwise it is left as it is.
		if (p.matches(strid)) {
			String vids = p.getIRIVersionID(strid);
			VersionIdentifier vid = null;
			if (vids != null)
				vid = new VersionIdentifierImpl(p.getIRIVersionID(strid));
			id = new URIRefImpl(p.getURIWithoutVersion(strid), vid,p);
		}
	}
}
