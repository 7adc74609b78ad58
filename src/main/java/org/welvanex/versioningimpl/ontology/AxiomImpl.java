/*
 * Holds a versioned axiom: an identifier and a set of logical-expression definitions on top of the
 * NFPs and owner kept by CommonImpl. Adding or removing a definition signals a change to the owner
 * and logs an entry with the axiom's identifier. createBackup, dropChanges and dropBackup
 * snapshot, roll back and commit the state the same way as for attributes. newVersion recomputes
 * the identifier through the owner-based updateVersionedIRI and logs the rename.
 */
package org.welvanex.versioningimpl.ontology;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.welvanex.logicalexpression.LogicalExpression;
import org.welvanex.ontology.Axiom;
import org.welvanex.ontology.Ontology;
import org.welvanex.versioning.ChangeLog;
import org.welvanex.versioning.VersionIdentifier;
import org.welvanex.versioning.VersioningIRIPattern;
import org.welvanex.versioningimpl.VersionIdentifierImpl;
import org.welvanex.versioningimpl.VersionedEntity;
import org.welvanex.versioningimpl.common.URIRefImpl;
import org.wsmo.common.Identifier;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;

public class AxiomImpl extends CommonImpl implements Axiom,VersionedEntity {
	private AxiomImpl old;
	private Identifier id;
	private Set definitions;

	public AxiomImpl(Identifier vid) {
		id = vid;
		init();
	}

	protected void init() {
		definitions = new HashSet();
		super.init();
	}

	/**
	 * Takes every field by reference and skips init; it only serves as the snapshot in
	 * createBackup.
	 */
	public AxiomImpl(AxiomImpl source) {
		copyAllFrom(source);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.wsmo.common.Entity#getIdentifier()
	 */
	public Identifier getIdentifier() throws SynchronisationException {
		return id;
	}

	public void newVersion(VersionIdentifier vi, VersioningIRIPattern pattern)
	throws org.wsmo.common.exception.InvalidModelException {
		Identifier oldid = id;
		// For an anonymous identifier this needs the owner to be set, since a fresh anonymous id
		// comes from the owner's factory.
		Identifier tmpid = updateVersionedIRI(id, vi, pattern);
		if (id.equals(tmpid))
			return;
		id = tmpid;
		addToChangeLog(ChangeLog.changeAxiomID(oldid, getIdentifier()));
	}

	protected void tellOntologyToAddThis(Ontology ontology)
	throws InvalidModelException {
		// Called by setOntology once the owner is set, so the owner then lists this axiom.
		ontology.addAxiom(this);
	}

	public void dropChanges() {
		if (old == null)
			return;
		copyAllFrom(old);
		old = null;
	}

	private void copyAllFrom(AxiomImpl source) {
		old = source.old;
		id = source.id;
		definitions = source.definitions;
		shallowNFPCopy(source);
	}

	/**
	 * The snapshot keeps the original set and NFP map; this object continues on fresh copies, so
	 * later edits leave the snapshot unchanged.
	 */
	public void createBackup() {
		old = new AxiomImpl(this);
		init();
		definitions.addAll(old.definitions);
		deepNFPCopy(old);
	}

	public void dropBackup() {
		old = null;
		super.cleanupAfterCommit();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Axiom#listDefinitions()
	 */
	public Set listDefinitions() {
		return Collections.unmodifiableSet(new HashSet(definitions));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Axiom#addDefinition(org.welvanex.logicalexpression.LogicalExpression)
	 */
	public void addDefinition(LogicalExpression definition) {
		if (definition == null)
			throw new IllegalArgumentException("adding null definition");
		signalChange();
		// first remove then add to ensure no double entries
		definitions.remove(definition);
		definitions.add(definition);
		addToChangeLog(ChangeLog.addAxiomDefinition(getIdentifier(), definition));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Axiom#removeDefinition(org.welvanex.logicalexpression.LogicalExpression)
	 */
	public void removeDefinition(LogicalExpression definition) {
		if (definition == null)
			throw new IllegalArgumentException("removing null definition");
		signalChange();
		// A definition that was never present still signals a change and logs a drop entry.
		definitions.remove(definition);
		addToChangeLog(ChangeLog.dropAxiomDefinition(getIdentifier(), definition));
	}

	@Override
	public boolean equals(Object x) {
		if (x == this)
			return true;
		if (!(x instanceof Axiom))
			return false;
		// Any Axiom with an equal identifier is equal, whatever its definitions.
		return super.equals(x);
	}

	public void adoptVersioningPattern(VersioningIRIPattern p) {
		String strid = id.toString();
		if (p.matches(strid)) {
			String vids = p.getIRIVersionID(strid);
			VersionIdentifier vid = null;
			if (vids != null)
				vid = new VersionIdentifierImpl(p.getIRIVersionID(strid));
			id = new URIRefImpl(p.getURIWithoutVersion(strid), vid, p);
		}
	}
}
