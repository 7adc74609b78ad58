/*
 * Models a versioned instance of a relation whose positional values are padded with null or
 * trimmed to the relation's current parameter count whenever they are read or written. setRelation
 * links the instance to a relation, and that relation's addRelationInstance keeps the back
 * reference, each side stopping the mutual calls after one round. Value changes and renames go to
 * the change log under the relation's identifier. createBackup, dropChanges and dropBackup give
 * one level of undo.
 */
package org.welvanex.versioningimpl.ontology;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.welvanex.ontology.Ontology;
import org.welvanex.ontology.Relation;
import org.welvanex.ontology.RelationInstance;
import org.welvanex.ontology.Value;
import org.welvanex.versioning.ChangeLog;
import org.welvanex.versioning.VersionIdentifier;
import org.welvanex.versioning.VersioningIRIPattern;
import org.welvanex.versioningimpl.VersionIdentifierImpl;
import org.welvanex.versioningimpl.VersionedEntity;
import org.welvanex.versioningimpl.common.URIRefImpl;
import org.wsmo.common.Identifier;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;

/** Versioned relation instance, linked to the relation it instantiates (as instanceOf).
 * Its parameter values follow the number of parameters of that relation.
**/
public class RelationInstanceImpl extends CommonImpl implements RelationInstance, VersionedEntity {
	private RelationInstanceImpl old;

	private Identifier id;
	/**
	 * Must be set through setRelation before any value is read or written, since resizing and
	 * logging call methods on it.
	 */
	private Relation instanceOf;
	
	private ArrayList parameterValues;

	public RelationInstanceImpl(Identifier instID) {
		id = instID;
		init();
	}
	
	public RelationInstanceImpl(RelationInstanceImpl other) {
		copyAllFrom(other);
	}

	private void copyAllFrom(RelationInstanceImpl i) {
		old = i.old;
		id = i.id;
		instanceOf = i.instanceOf;
		parameterValues = i.parameterValues;
		shallowNFPCopy(i);
	}

	protected void init() {
		parameterValues = new ArrayList();
		super.init();
	}
	
	public List listParameterValues() {
		correctNumberOfParameters();
		return Collections.unmodifiableList(new ArrayList(parameterValues));
	}
	
	public Value getParameterValue(byte pos) throws SynchronisationException {
		correctNumberOfParameters();
		// Returns null for a position that exists in the relation but was never set.
		return (Value) parameterValues.get(pos);
	}

	public void setParameterValue(byte pos, Value value) throws SynchronisationException, InvalidModelException {
		signalChange();
		correctNumberOfParameters();
		// A pos at or past the parameter count makes ArrayList.set throw, after signalChange has
		// already run.
		parameterValues.set(pos,value);
		addToChangeLog(ChangeLog.changeRelationInstanceParameterValue(instanceOf.getIdentifier(), getIdentifier(), pos,value));
	}
	
	public Identifier getIdentifier() throws SynchronisationException {
		return id;
	}
	
	public void newVersion(VersionIdentifier vi, VersioningIRIPattern pattern) throws InvalidModelException {
		Identifier oldid = id;
		Identifier newID = updateVersionedIRI(id, vi, pattern);
		//do not create a new version called the same
		if (id.equals(newID)) 
			return;
		
		id = newID;
		
		// The rename entry is keyed by the relation's identifier as well as both instance
		// identifiers.
		addToChangeLog(ChangeLog.changeRelationInstanceID(instanceOf.getIdentifier(), oldid, getIdentifier()));
	}
	
	protected void tellOntologyToAddThis(Ontology ontology) throws InvalidModelException {
		ontology.addRelationInstance(this);
	}

	
	public void dropChanges() {
		if (old == null)
			return;
		copyAllFrom(old);
		old = null;
	}
	
	public void createBackup() {
		old = new RelationInstanceImpl(this);
		// The backup keeps the current values list, and this instance works on a fresh copy of it.
		init();
		parameterValues.addAll(old.parameterValues);
		deepNFPCopy(old);
	}
	
	public void dropBackup() {
		old = null;
		super.cleanupAfterCommit();
	}

	public void setRelation(Relation rel) throws SynchronisationException, InvalidModelException {
		signalChange();
		if (rel == null)
			throw new IllegalArgumentException("relation instance cannot have null instanceOf relation");
		instanceOf = rel;
		try {
			// If the relation does not yet list this instance, addRelationInstance adds it and
			// calls setRelation back, which then finds it listed and stops.
			if (!rel.listRelationInstances().contains(this)) 
				rel.addRelationInstance(this);
		} catch (RuntimeException e) {
			//the reverse link is best effort; addRelationInstance breaks the recursion back into this method
		}
		addToChangeLog("// moving relation instance to other relation not changelogged yet\n");
	}
	
	// pads with null or trims the values to the relation's number of parameters
	private void correctNumberOfParameters() {
		// Example: with three parameters, values [v] become [v, null, null]; after the relation
		// drops to two parameters, [a, b, c] become [a, b].
		int size = instanceOf.listParameters().size();
		for (int i = parameterValues.size(); i < size; i++ )
			parameterValues.add(null);
		// Removing from the end keeps the earlier positions' values in place.
		for (int i = parameterValues.size(); i > size; i--)
			parameterValues.remove(i-1);
		assert parameterValues.size() == size;
	}

	public Relation getRelation() throws SynchronisationException {
		return instanceOf;
	}
	
	public boolean equals(Object x) {
		if (x == this)
			return true;
		if (!(x instanceof RelationInstance))
			return false;
		// Anything that is not a RelationInstance is unequal; other cases fall to the inherited
		// comparison.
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
