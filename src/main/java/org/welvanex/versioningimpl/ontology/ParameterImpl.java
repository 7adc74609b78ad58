/*
 * Holds the constraining flag and the type list of one relation parameter at byte position pos. It
 * reports every edit through its owning RelationImpl: first signalChange, then a ChangeLog entry
 * keyed by the relation's identifier and pos. createBackup, dropChanges and dropBackup give it a
 * one-level undo, which RelationImpl runs for each parameter it holds.
 */
package org.welvanex.versioningimpl.ontology;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.welvanex.ontology.Parameter;
import org.welvanex.ontology.Relation;
import org.welvanex.ontology.Type;
import org.welvanex.versioning.ChangeLog;
import org.welvanex.versioningimpl.VersionedEntity;
import org.wsmo.common.exception.SynchronisationException;

/**
 * Versioned parameter of a relation; changes are reported to the owning relation.
 */
public class ParameterImpl implements Parameter, VersionedEntity {
	private ParameterImpl old;
	RelationImpl domain;
	private boolean constraining;
	
	private List types;
	/**
	 * Package-visible so RelationImpl can renumber the parameter after a lower position is
	 * removed.
	 */
	byte pos;

	public ParameterImpl(RelationImpl relation,byte pos) {
		domain = relation;
		this.pos = pos;

		init();
	}
	
	public ParameterImpl(ParameterImpl other) {
		copyAllFrom(other);
	}
	
	
	private void init() {
		types = new LinkedList();
	}
	
	private void copyAllFrom(ParameterImpl p) {
		old = p.old;
		domain = p.domain;
		constraining = p.constraining;
		types = p.types;
		pos = p.pos;
	}
	
	public Relation getRelation() throws SynchronisationException {
		return domain;
	}
	
	public void dropChanges() {
		if (old == null)
			return;
		copyAllFrom(old);
		old = null;
	}
	
	/**
	 * The backup keeps the current types list object, and this parameter moves to a fresh copy, so
	 * later addType or removeType calls leave the backup untouched.
	 */
	public void createBackup() {
		old = new ParameterImpl(this);
		init();
		types.addAll(old.types);
	}
	
	public void dropBackup() {
		old = null;
	}
	

	public boolean isConstraining() {
		return constraining;
	}

	protected void signalChange() {
		domain.signalChange();
	}
	
	public void setConstraining(boolean constraining) {
		if (constraining == this.constraining)
			return;
		signalChange();
		this.constraining = constraining;
		// After the assignment, !this.constraining is the value from before the change.
		domain.addToChangeLog(ChangeLog.changeRelationParameterRangeInterpretation(domain.getIdentifier(), pos, !this.constraining));
	}

	public Set listTypes() {
		return Collections.unmodifiableSet(new HashSet(types));
	}

	public void addType(Type type) {
		if (type == null)
			throw new IllegalArgumentException("adding null type");
		signalChange();
		// Removing first keeps each type listed once and moves a re-added type to the end.
		types.remove(type);
		types.add(type);
		domain.addToChangeLog(ChangeLog.addRelationParameterType(domain.getIdentifier(), pos, type));
	}

	public void removeType(Type type) {
		if (type == null)
			throw new IllegalArgumentException("removing null type");
		signalChange();
		types.remove(type);
		domain.addToChangeLog(ChangeLog.dropRelationParameterType(domain.getIdentifier(), pos, type));
	}
	
	public int hashCode() {
		// Example: a relation hashing to 100 gives its parameter at position 2 the hash 102.
		return domain.hashCode() + pos;
	}
	
}
