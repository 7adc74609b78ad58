/*
 * Holds an attribute of a concept that takes part in versioning: its identifier, domain concept,
 * cardinalities, range types, flags and inverse. Each setter returns early when the value does not
 * change. Otherwise it first signals a change to the domain concept, then stores the value, then
 * logs a change-log entry through the domain. Both signalChange and addToChangeLog are overridden
 * to forward to the domain, so nothing reaches this object's own buffer in CommonImpl.
 * createBackup, dropChanges and dropBackup give a snapshot, rollback and commit cycle. newVersion
 * asks the domain for the identifier under a new version and logs the rename.
 */
package org.welvanex.versioningimpl.ontology;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.welvanex.ontology.Attribute;
import org.welvanex.ontology.Concept;
import org.welvanex.ontology.Ontology;
import org.welvanex.ontology.Type;
import org.welvanex.ontology.WsmlDataType;
import org.welvanex.versioning.ChangeLog;
import org.welvanex.versioning.VersionIdentifier;
import org.welvanex.versioning.VersionedIRI;
import org.welvanex.versioning.VersioningIRIPattern;
import org.welvanex.versioningimpl.VersionIdentifierImpl;
import org.welvanex.versioningimpl.VersionedEntity;
import org.welvanex.versioningimpl.common.URIRefImpl;
import org.wsmo.common.Identifier;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;

public class AttributeImpl extends CommonImpl implements Attribute,VersionedEntity{

	/**
	 * Replaced by newVersion and adoptVersioningPattern, and restored by dropChanges.
	 */
	Identifier id;
	/**
	 * The snapshot taken by createBackup; null when there is no pending backup.
	 */
	private AttributeImpl old;
	//package access to allow parser to fix this
	ConceptImpl domain;
	private boolean constraining;
	private int minCardinality;
	private int maxCardinality;
	private List types;
	private boolean isReflexive;
	private boolean isSymmetric;
	private boolean isTransitive;
	private Identifier inverseOf;

	public AttributeImpl(ConceptImpl concept, VersionedIRI aid) {
		id = aid;
		domain = concept;
		constraining = false;
		minCardinality = 0;
		// A new attribute starts with minimum 0, maximum Integer.MAX_VALUE, not constraining, no
		// types and all three flags false.
		maxCardinality = Integer.MAX_VALUE;
		init();
	}

	/**
	 * Used only to snapshot an attribute. It takes every field by reference, including the types
	 * list and the NFP map, and does not call init.
	 */
	public AttributeImpl(AttributeImpl source) {
		copyAllFrom(source);
	}

	/**
	 * types is reset before super.init so that the list and the NFP map are both fresh after init.
	 */
	protected void init() {
		types = new LinkedList();
		super.init();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#getConcept()
	 */
	public Concept getConcept() throws SynchronisationException {
		return domain;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.wsmo.common.Entity#getIdentifier()
	 */
	public Identifier getIdentifier() throws SynchronisationException {
		return id;
	}

	/**
	 * Without a backup this does nothing. With one, every field, including the list and NFP map
	 * the backup holds, is taken back from it.
	 */
	public void dropChanges() {
		if (old == null)
			return;
		copyAllFrom(old);
		old = null;
	}

	private void copyAllFrom(AttributeImpl source) {
		id = source.id;
		// Also copying old means a restore brings back whatever backup the source itself held.
		old = source.old;
		domain = source.domain;
		constraining = source.constraining;
		minCardinality = source.minCardinality;
		maxCardinality = source.maxCardinality;
		types = source.types;
		isReflexive = source.isReflexive;
		isSymmetric = source.isSymmetric;
		isTransitive = source.isTransitive;
		inverseOf = source.inverseOf;
		shallowNFPCopy(source);
	}

	/**
	 * The snapshot shares the current collections. init then gives this object fresh ones, which
	 * are refilled from the snapshot, so later edits touch only the new copies while old keeps the
	 * originals.
	 */
	public void createBackup() {
		old = new AttributeImpl(this);
		init();
		types.addAll(old.types);
		deepNFPCopy(old);
	}

	/**
	 * Commits by forgetting the snapshot and resetting the buffer in CommonImpl.
	 */
	public void dropBackup() {
		old = null;
		super.cleanupAfterCommit();
	}

	public void addToChangeLog(String x) {
		domain.addToChangeLog(x);
	}

	/**
	 * If the domain returns an identifier equal to the current one, nothing changes and nothing is
	 * logged. Otherwise the entry records the domain's id, the old id and the new one.
	 */
	public void newVersion(VersionIdentifier vi, VersioningIRIPattern pattern)
	throws InvalidModelException {
		Identifier oldid = id;
		Identifier tmpid = domain.updateVersionedIRI(id, vi, pattern);
		if (tmpid.equals(id))
			return;
		id = tmpid;
		addToChangeLog(ChangeLog.changeAttributeID(domain.getIdentifier(),
				oldid, getIdentifier()));
	}

	public void signalChange() {
		domain.signalChange();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#isConstraining()
	 */
	public boolean isConstraining() {
		return constraining;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#setConstraining(boolean)
	 */
	public void setConstraining(boolean constraining) {
		if (constraining == this.constraining)
			return;
		signalChange();
		this.constraining = constraining;
		// Because the early return guarantees the value changed, this negation equals the previous
		// value.
		addToChangeLog(ChangeLog.changeAttributeRangeInterpretation(
				domain.getIdentifier(), getIdentifier(), !this.constraining));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#getMinCardinality()
	 */
	public int getMinCardinality() {
		return minCardinality;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#setMinCardinality(int)
	 */
	public void setMinCardinality(int min) {
		if (min == minCardinality)
			return;
		signalChange();
		minCardinality = min;
		addToChangeLog(ChangeLog.changeAttributeCardinality(domain
				.getIdentifier(), getIdentifier(), minCardinality,
				maxCardinality));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#getMaxCardinality()
	 */
	public int getMaxCardinality() {
		return maxCardinality;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#setMaxCardinality(int)
	 */
	public void setMaxCardinality(int max) {
		if (max == maxCardinality)
			return;
		signalChange();
		maxCardinality = max;
		addToChangeLog(ChangeLog.changeAttributeCardinality(domain
				.getIdentifier(), getIdentifier(), minCardinality,
				maxCardinality));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#listTypes()
	 */
	public Set listTypes() {
		// The copy is a HashSet, so the list order is not kept in what callers see.
		return Collections.unmodifiableSet(new HashSet(types));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#addType(org.welvanex.ontology.Type)
	 */
	public void addType(Type type) throws InvalidModelException {
		// For a null type this throws before any change is signalled.
		if (type == null)
			throw new IllegalArgumentException("adding null type");
		signalChange();
		// first remove then add to ensure no double entries
		types.remove(type);
		// The type enters the list before its kind is checked, so the list is already updated when
		// an unknown Type class throws.
		types.add(type);
		// The logged name is a concept's identifier or a data type's IRI.
		Identifier typeName = null;
		if (type instanceof Concept)
			typeName = ((Concept) type).getIdentifier();
		else if (type instanceof WsmlDataType)
			typeName = ((WsmlDataType) type).getIRI();
		else
			throw new IllegalStateException("unknown type class: "
					+ type.getClass());
		addToChangeLog(ChangeLog.addAttributeRange(domain.getIdentifier(),
				getIdentifier(), typeName));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#removeType(org.welvanex.ontology.Type)
	 */
	public void removeType(Type type) throws InvalidModelException {
		if (type == null)
			throw new IllegalArgumentException("removing null type");
		signalChange();
		// Removing a type that is not present still signals a change and logs a drop entry.
		types.remove(type);
		Identifier typeName = null;
		if (type instanceof Concept)
			typeName = ((Concept) type).getIdentifier();
		else if (type instanceof WsmlDataType)
			typeName = ((WsmlDataType) type).getIRI();
		else
			throw new IllegalStateException("unknown type class: "
					+ type.getClass());
		addToChangeLog(ChangeLog.dropAttributeRange(domain.getIdentifier(),
				getIdentifier(), typeName));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#isReflexive()
	 */
	public boolean isReflexive() {
		return isReflexive;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#setReflexive(boolean)
	 */
	public void setReflexive(boolean isReflexive) {
		if (isReflexive != this.isReflexive) {
			signalChange();
			this.isReflexive = isReflexive;
			addToChangeLog(ChangeLog.changeAttributeReflexive(domain
					.getIdentifier(), getIdentifier(), this.isReflexive));
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#isSymmetric()
	 */
	public boolean isSymmetric() {
		return isSymmetric;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#setSymmetric(boolean)
	 */
	public void setSymmetric(boolean isSymmetric) {
		if (isSymmetric != this.isSymmetric) {
			signalChange();
			this.isSymmetric = isSymmetric;
			addToChangeLog(ChangeLog.changeAttributeSymmetric(domain
					.getIdentifier(), getIdentifier(), this.isSymmetric));
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#isTransitive()
	 */
	public boolean isTransitive() {
		return isTransitive;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#setTransitive(boolean)
	 */
	public void setTransitive(boolean isTransitive) {
		if (isTransitive != this.isTransitive) {
			signalChange();
			this.isTransitive = isTransitive;
			addToChangeLog(ChangeLog.changeAttributeTransitive(domain
					.getIdentifier(), getIdentifier(), this.isTransitive));
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#getInverseOf()
	 */
	public Identifier getInverseOf() {
		return inverseOf;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.ontology.Attribute#setInverseOf(org.wsmo.common.Identifier)
	 */
	public void setInverseOf(Identifier inverseOf) {
		if (this.inverseOf == inverseOf)
			return;
		signalChange();
		this.inverseOf = inverseOf;
		addToChangeLog(ChangeLog.setAttributeInverseOf(domain.getIdentifier(),
				getIdentifier(), this.inverseOf));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.welvanex.versioningimpl.ontology.CommonImpl#tellOntologyToAddThis(org.welvanex.ontology.Ontology)
	 */
	protected void tellOntologyToAddThis(Ontology ontology)
	throws InvalidModelException {
		// Attributes are attached through their concept; calling setOntology on an attribute with
		// a different owner reaches this after newVersion has run.
		throw new IllegalStateException("should never be called on attribute");
	}

	/**
	 * Equal when the identifier matches, by CommonImpl.equals, and the concept is equal too.
	 * hashCode uses the identifier alone, so equal attributes hash alike.
	 */
	@Override
	public boolean equals(Object x) {
		if (x == this)
			return true;
		if (!(x instanceof Attribute))
			return false;
		if (!super.equals(x))
			return false;
		if (!((Attribute) x).getConcept().equals(getConcept()))
			return false;
		return true;
	}

	/**
	 * With a match, the id is rebuilt from the IRI without its version, plus the version the
	 * pattern finds, or none. Without a match, the id stays as it is.
	 */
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
