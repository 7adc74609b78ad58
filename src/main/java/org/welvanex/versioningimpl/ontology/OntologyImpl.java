/*
 * Keeps a versioned ontology. Its concepts, relations, instances, relation instances and axioms
 * live in local lists, while namespaces, imports, mediators and the WSML variant sit in an
 * underlying ontology built by a second factory. Edits are made while the ontology is uncommitted;
 * commit then stores version information as non-functional properties and marks it committed. Any
 * later mutation goes through signalChange: newVersion backs up the current state in old, rebuilds
 * the underlying ontology under the next versioned IRI, rewrites matching namespaces and versions
 * every child. Until the next commit, edits are logged in a change log, and dropChanges can
 * restore the backup.
 */
package org.welvanex.versioningimpl.ontology;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.welvanex.mediation.language.objectModel.MappingDocument;
import org.welvanex.ontology.Attribute;
import org.welvanex.ontology.Axiom;
import org.welvanex.ontology.Concept;
import org.welvanex.ontology.Instance;
import org.welvanex.ontology.Parameter;
import org.welvanex.ontology.Relation;
import org.welvanex.ontology.RelationInstance;
import org.welvanex.ontology.SimpleDataValue;
import org.welvanex.ontology.Type;
import org.welvanex.ontology.Value;
import org.welvanex.versioning.ChangeLog;
import org.welvanex.versioning.VersionIdentifier;
import org.welvanex.versioning.VersionInformation;
import org.welvanex.versioning.VersionedIRI;
import org.welvanex.versioning.VersionedOntology;
import org.welvanex.versioning.VersioningIRIPattern;
import org.welvanex.versioning.ontology.Ontology;
import org.welvanex.versioningimpl.VersionIdentifierImpl;
import org.welvanex.versioningimpl.VersionedEntity;
import org.welvanex.versioningimpl.common.URIRefImpl;
import org.welvanex.versioningimpl.common.WSMOFactoryImpl;
import org.wsmo.common.Entity;
import org.wsmo.common.IRI;
import org.wsmo.common.Identifier;
import org.wsmo.common.Namespace;
import org.wsmo.common.TopEntity;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;
import org.wsmo.factory.DataFactory;
import org.wsmo.factory.Factory;
import org.wsmo.factory.WsmoFactory;

/**
 * Each add method attaches the child to this object through setOntology, so children always refer
 * to the versioned wrapper rather than to the underlying ontology.
 */
public class OntologyImpl extends CommonImpl implements VersionedOntology, Ontology, org.welvanex.ontology.Ontology {

  /**
   * Stem for the generated prefixes under which newNamespace keeps namespace IRIs that a new
   * version replaced; a number starting at 1 is appended to it.
   */
  private static final String OLD_NS_PREFIX = "oldns";

  /**
   * Creates the underlying ontologies, namespaces and IRIs; the reference is shared with backups
   * and kept across versions.
   */
  private WsmoFactory underlyingFactory;

  /**
   * Backup taken by createBackup on the first change after a commit; it is null before the first
   * commit, after commit and after dropChanges. While it is null, addToChangeLog records nothing.
   */
  private OntologyImpl old;

  /**
   * True only between commit and the next change; while it is true, each mutating call first moves
   * to a new version through signalChange.
   */
  private boolean committed;

  /**
   * Raw change log entries appended since the last reset, stored without the prefix.
   */
  private StringBuffer changeLog;

  /**
   * Prefix computed by addToChangeLog from the current and previous IRIs; it is empty after
   * cleanChangeLog and is put in front of the buffer by getChangeLog.
   */
  private String changeLogPrefix;

  /**
   * Cached result of getChangeLog; it is set to null wherever the buffer or the prefix may have
   * changed.
   */
  private String generatedChangeLog;

  /**
   * Underlying ontology of the current version; newVersion replaces it with a fresh one and
   * removeUnderlyingRepresentation sets it to null.
   */
  org.welvanex.ontology.Ontology impl;

  /**
   * Current identifier with its version id and versioning pattern; getIdentifier returns this
   * field, not the identifier of impl.
   */
  private VersionedIRI id;

  /**
   * The child lists keep insertion order. The add methods accept only the versioned implementation
   * classes, and allChildrenNewVersion and adoptVersioningPattern depend on that when they cast.
   */
  private List concepts;

  private List relations;

  private List axioms;

  private List instances;

  private List relationInstances;

  public WSMOFactoryImpl myFactory;

  public DataFactory dataFactory;

  /**
   * The underlying ontology is created under the same versioned IRI. The object starts uncommitted
   * with no backup, so nothing is logged until a change follows the first commit.
   */
  public OntologyImpl(WSMOFactoryImpl myFactory, WsmoFactory underlyingFactory, VersionedIRI ontID) {
    this.myFactory = myFactory;
    this.underlyingFactory = underlyingFactory;
    this.dataFactory = Factory.createDataFactory(null);
    impl = underlyingFactory.createOntology(ontID);
    id = ontID;
    committed = false;
    init();
  }

  /**
   * Used only by createBackup. Every field is copied by reference from o, so the backup shares o's
   * lists and change log buffer until createBackup gives the live object new ones.
   */
  private OntologyImpl(OntologyImpl o) {
    copyAllFrom(o);
  }

  /**
   * Also used as a reset by dropChanges and createBackup. It assigns new list objects instead of
   * clearing the old ones, so a backup still holding the old lists keeps its contents.
   */
  protected void init() {
    concepts = new LinkedList();
    relations = new LinkedList();
    axioms = new LinkedList();
    instances = new LinkedList();
    relationInstances = new LinkedList();
    cleanChangeLog();
    super.init();
  }

  /**
   * Reference copy used both to build a backup and to restore from one. The cached canonical log
   * is dropped because getChangeLog rebuilds it from the copied buffer and prefix.
   */
  private void copyAllFrom(OntologyImpl o) {
    underlyingFactory = o.underlyingFactory;
    impl = o.impl;
    id = o.id;
    committed = o.committed;
    concepts = o.concepts;
    relations = o.relations;
    axioms = o.axioms;
    instances = o.instances;
    relationInstances = o.relationInstances;
    old = o.old;
    changeLog = o.changeLog;
    generatedChangeLog = null;
    changeLogPrefix = o.changeLogPrefix;
    myFactory = o.myFactory;
    dataFactory = o.dataFactory;
    // copy NFPs
    this.shallowNFPCopy(o);
  }

  /**
   * Reverts uncommitted edits. A committed ontology has nothing pending, so the method returns at
   * once.
   */
  public synchronized void dropChanges() {
    if (committed)
      return;
    if (old == null) {
      // no previous version to fall back to: reinit everything
      removeUnderlyingRepresentation();
      // The current id is kept, so an uncommitted ontology that newVersion renamed keeps its new
      // IRI even though its content is reset.
      impl = underlyingFactory.createOntology(id);
      old = null;
      committed = false;
      init();
    } else {
      // a backup exists: copy out of backup
      removeUnderlyingRepresentation();
      // The backup was taken while committed was still true, so restoring it brings back committed
      // = true together with the earlier id, underlying ontology and lists. Example: after commit,
      // addConcept moves to the next version, and dropChanges returns to the committed version
      // without that concept.
      copyAllFrom(old);
      old = null;
      // The restored buffer still holds the backup's log entries, so they are cleared here.
      cleanChangeLog();
      // This walks the restored lists, so each child reverts to the state it saved in
      // allChildrenCreateBackup.
      allChildrenDropChanges();
      // force garbage collection of the previous representation
      System.gc();
    }
  }

  /**
   * Each child reverts through its own backup, kind by kind, in the same order as the other
   * allChildren helpers.
   */
  private void allChildrenDropChanges() {
    for (Iterator i = concepts.iterator(); i.hasNext();) {
      VersionedEntity e = (VersionedEntity) i.next();
      e.dropChanges();
    }
    for (Iterator i = relations.iterator(); i.hasNext();) {
      VersionedEntity e = (VersionedEntity) i.next();
      e.dropChanges();
    }
    for (Iterator i = instances.iterator(); i.hasNext();) {
      VersionedEntity e = (VersionedEntity) i.next();
      e.dropChanges();
    }
    for (Iterator i = relationInstances.iterator(); i.hasNext();) {
      VersionedEntity e = (VersionedEntity) i.next();
      e.dropChanges();
    }
    for (Iterator i = axioms.iterator(); i.hasNext();) {
      VersionedEntity e = (VersionedEntity) i.next();
      e.dropChanges();
    }
  }

  /**
   * createBackup calls this after old has taken over the lists, so every child present at that
   * moment saves its own state for a later dropChanges.
   */
  private void allChildrenCreateBackup() {
    for (Iterator i = concepts.iterator(); i.hasNext();) {
              VersionedEntity e = (VersionedEntity) i.next();
      e.createBackup();
    }
    for (Iterator i = relations.iterator(); i.hasNext();) {
              VersionedEntity e = (VersionedEntity) i.next();
      e.createBackup();
    }
    for (Iterator i = instances.iterator(); i.hasNext();) {
              VersionedEntity e = (VersionedEntity) i.next();
      e.createBackup();
    }
    for (Iterator i = relationInstances.iterator(); i.hasNext();) {
              VersionedEntity e = (VersionedEntity) i.next();
      e.createBackup();
    }
    for (Iterator i = axioms.iterator(); i.hasNext();) {
              VersionedEntity e = (VersionedEntity) i.next();
      e.createBackup();
    }
  }

  /**
   * Called by commit once the version is final, so every child discards its backup as well.
   */
  private void allChildrenDropOld() {
    for (Iterator i = concepts.iterator(); i.hasNext();) {
      VersionedEntity e = (VersionedEntity) i.next();
      e.dropBackup();
    }
    for (Iterator i = relations.iterator(); i.hasNext();) {
      VersionedEntity e = (VersionedEntity) i.next();
      e.dropBackup();
    }
    for (Iterator i = instances.iterator(); i.hasNext();) {
      VersionedEntity e = (VersionedEntity) i.next();
      e.dropBackup();
    }
    for (Iterator i = relationInstances.iterator(); i.hasNext();) {
      VersionedEntity e = (VersionedEntity) i.next();
      e.dropBackup();
    }
    for (Iterator i = axioms.iterator(); i.hasNext();) {
      VersionedEntity e = (VersionedEntity) i.next();
      e.dropBackup();
    }
  }

  /**
   * Moves every child to version vi under pattern p. An InvalidModelException from one child stops
   * the loop, so later children keep their old version; newVersion turns it into an
   * IllegalStateException.
   */
  private void allChildrenNewVersion(VersionIdentifier vi, VersioningIRIPattern p) throws InvalidModelException {
    for (Iterator i = concepts.iterator(); i.hasNext();) {
      ConceptImpl e = (ConceptImpl) i.next();
      e.newVersion(vi, p);
    }
    for (Iterator i = relations.iterator(); i.hasNext();) {
      RelationImpl e = (RelationImpl) i.next();
      e.newVersion(vi, p);
    }
    for (Iterator i = instances.iterator(); i.hasNext();) {
      InstanceImpl e = (InstanceImpl) i.next();
      e.newVersion(vi, p);
    }
    for (Iterator i = relationInstances.iterator(); i.hasNext();) {
      RelationInstanceImpl e = (RelationInstanceImpl) i.next();
      e.newVersion(vi, p);
    };
    for (Iterator i = axioms.iterator(); i.hasNext();) {
      AxiomImpl e = (AxiomImpl) i.next();
      e.newVersion(vi, p);
    };
  }

  public VersionIdentifier getVersionIdentifier() {
    return id.getVersionIdentifier();
  }

  public VersioningIRIPattern getVersioningPattern() {
    return id.getVersioningPattern();
  }

  /**
   * Builds a map from the NFPs whose IRI starts with the versioning namespace, keyed by the rest
   * of the IRI and holding one value as a string. Example: commit stores the date under
   * VERSIONING_NS + DATE_KEY, which is read back here under DATE_KEY. Keys whose value set is
   * empty are skipped. When a key has several values, the set's iteration order decides which one
   * is returned.
   */
  public Map getVersionInformation() {
    Map/*<String,Value>*/ retval = new HashMap/*<String,Value>*/();
    Map/* <IRI,Set<Value>> */nfps = listNFPValues();
    for (Iterator i = nfps.keySet().iterator(); i.hasNext();) {
      IRI key = (IRI) i.next();
      String nfp = key.toString();
      if (nfp.startsWith(VersionInformation.VERSIONING_NS)) {
        Set vals = (Set) nfps.get(key);
        if (vals.iterator().hasNext()) {
          Object val = vals.iterator().next();
          retval.put(nfp.substring(VersionInformation.VERSIONING_NS.length()), val.toString());
        }
      }
    }
    return retval;
  }

  public boolean isCommitted() {
    return committed;
  }

  /**
   * After this, impl is null and every delegating method would throw a NullPointerException, so
   * each caller assigns or restores impl right away.
   */
  private void removeUnderlyingRepresentation() {
    impl = null;
    if (underlyingFactory instanceof WSMOFactoryImpl)
      System.gc();
  }

  /**
   * Returns a snapshot: a HashSet copy behind an unmodifiable wrapper. Later edits do not show up
   * in it, and list order is lost.
   */
  public Set listConcepts() throws SynchronisationException {
    return Collections.unmodifiableSet(new HashSet(concepts));
  }

  /**
   * The argument checks run before signalChange, so a rejected concept does not start a new
   * version; setOntology then attaches the concept to the version now in effect.
   */
  public void addConcept(final Concept concept) throws SynchronisationException, InvalidModelException {
    if (concept == null)
      throw new IllegalArgumentException("adding null concept");
    if (!(concept instanceof ConceptImpl))
      throw new IllegalArgumentException("can only handle versioned concepts");
    signalChange();
    concept.setOntology(this);
    // Removing before adding keeps at most one equal concept in the list and moves it to the end.
    concepts.remove(concept);
    concepts.add(concept);
    // The entry is kept only when a backup exists; see addToChangeLog.
    addToChangeLog(ChangeLog.addConcept(concept.getIdentifier()));
  }
  
  /**
   * A concept that is not in the list still triggers a new version and a drop entry in the change
   * log.
   */
  public void removeConcept(final Concept concept) throws SynchronisationException, InvalidModelException {
  	signalChange();
  	if (concept == null)
  	  throw new IllegalArgumentException("removing null concept");
	concepts.remove(concept);
	addToChangeLog(ChangeLog.dropConcept(concept.getIdentifier()));
  }
  
  /**
   * Linear search by identifier equality; returns null when nothing matches.
   */
  public Concept findConcept(Identifier identifier) throws SynchronisationException {
  	if (identifier == null)
  	  throw new IllegalArgumentException("null parameter");
  	return (Concept) findEntity(identifier, concepts);
  }

  public Set listRelations() throws SynchronisationException {
    return Collections.unmodifiableSet(new HashSet(relations));
  }

  /**
   * Here signalChange runs before the checks, so on a committed ontology a new version is started
   * even when the argument is then rejected.
   */
  public void addRelation(final Relation relation) throws SynchronisationException, InvalidModelException {
    signalChange();
    if (relation == null)
      throw new IllegalArgumentException("adding null relation"); 
    if (!(relation instanceof RelationImpl))
      throw new IllegalArgumentException("can only handle versioned relations");
    relation.setOntology(this);
	relations.remove(relation);
    relations.add(relation);
    addToChangeLog(ChangeLog.addRelation(relation.getIdentifier()));
  }

  /**
   * As with removeConcept, the drop entry is logged whether or not the relation was listed.
   */
  public void removeRelation(final Relation relation) throws SynchronisationException, InvalidModelException {
  	signalChange();
    if (relation == null)
      throw new IllegalArgumentException("removing null relation"); 
  	relations.remove(relation);
  	addToChangeLog(ChangeLog.dropRelation(relation.getIdentifier()));
  }
  
  public Relation findRelation(Identifier identifier) throws SynchronisationException {
  	if (identifier == null)
  	  throw new IllegalArgumentException("null parameter");
    return (Relation) findEntity(identifier, relations);
  }

  public Set listInstances() throws SynchronisationException {
    return Collections.unmodifiableSet(new HashSet(instances));
  }

  /**
   * Same order as addRelation: signalChange first, then the null and type checks.
   */
  public void addInstance(final Instance instance) throws SynchronisationException, InvalidModelException {
    signalChange();
    if (instance == null)
      throw new IllegalArgumentException("adding null instance"); 
    if (!(instance instanceof InstanceImpl))
      throw new IllegalArgumentException("can only handle versioned instances"); 
    instance.setOntology(this);
	instances.remove(instance); // to make sure only latest is included!
    instances.add(instance);
    addToChangeLog(ChangeLog.addInstance(instance.getIdentifier()));
  }

  public void removeInstance(final Instance instance) throws SynchronisationException, InvalidModelException {
    signalChange();
    if (instance == null)
      throw new IllegalArgumentException("removing null instance");
	instances.remove(instance);
	addToChangeLog(ChangeLog.dropInstance(instance.getIdentifier()));
  }
  
  public Instance findInstance(Identifier identifier) throws SynchronisationException {
  	if (identifier == null)
  	  throw new IllegalArgumentException("null parameter");
    return (Instance) findEntity(identifier, instances);
  }

  public Set listAxioms() throws SynchronisationException {
    return Collections.unmodifiableSet(new HashSet(axioms));
  }

  /**
   * The argument is attached, deduplicated and logged exactly as in addConcept, after
   * signalChange.
   */
  public void addAxiom(final Axiom axiom) throws SynchronisationException, InvalidModelException {
    signalChange();
    if (axiom == null)
      throw new IllegalArgumentException("adding null axiom");
    if (!(axiom instanceof AxiomImpl))
      throw new IllegalArgumentException("can only handle versioned axioms"); 
    axiom.setOntology(this);
	axioms.remove(axiom);
	axioms.add(axiom);
	addToChangeLog(ChangeLog.addAxiom(axiom.getIdentifier()));
  }

  public void removeAxiom(final Axiom axiom) throws SynchronisationException, InvalidModelException {
  	signalChange();
    if (axiom == null)
      throw new IllegalArgumentException("removing null axiom"); 
	axioms.remove(axiom);
    addToChangeLog(ChangeLog.dropAxiom(axiom.getIdentifier()));
  }

  public Axiom findAxiom(Identifier identifier) throws SynchronisationException {
    if (identifier == null)
      throw new IllegalArgumentException("null parameter");
    return (Axiom) findEntity(identifier, axioms);
  }

  public Set listRelationInstances() throws SynchronisationException {
    return Collections.unmodifiableSet(new HashSet(relationInstances));
  }

  /**
   * Only RelationInstanceImpl is accepted, which allChildrenNewVersion casts to.
   */
  public void addRelationInstance(final RelationInstance relationInstance) throws SynchronisationException, InvalidModelException {
    signalChange();
    if (relationInstance == null)
      throw new IllegalArgumentException("adding null relationInstance");
    if (!(relationInstance instanceof RelationInstanceImpl))
      throw new IllegalArgumentException("can only handle versioned relationInstances");
    relationInstance.setOntology(this);
    relationInstances.remove(relationInstance);
	relationInstances.add(relationInstance);
    // The entry names both the identifier of the relation this instance belongs to and the
    // instance's own identifier.
    addToChangeLog(ChangeLog.addRelationInstance(relationInstance.getRelation().getIdentifier(), relationInstance.getIdentifier()));
  }

  public void removeRelationInstance(final RelationInstance relationInstance) throws SynchronisationException, InvalidModelException {
  	signalChange();
  	if (relationInstance == null)
      throw new IllegalArgumentException("removing null relationInstance");
  	relationInstances.remove(relationInstance);
    // As in addRelationInstance, the relation's identifier is read from the argument, so it must
    // still point to its relation.
    addToChangeLog(ChangeLog.dropRelationInstance(relationInstance.getRelation().getIdentifier(), relationInstance.getIdentifier()));
  }
  
  public RelationInstance findRelationInstance(Identifier identifier) throws SynchronisationException {
    if (identifier == null)
      throw new IllegalArgumentException("null parameter");
    return (RelationInstance) findEntity(identifier, relationInstances);
  }

  /**
   * Returns the versioned id kept here; newVersion and adoptVersioningPattern update it.
   */
  public Identifier getIdentifier() throws SynchronisationException {
    return id;
  }

  // the other entities: delegated to the underlying ontology

  public Set listOntologies() throws SynchronisationException {
    // Wraps the set returned by impl in a read-only view; no copy is made here.
    return Collections.unmodifiableSet(impl.listOntologies());
  }

  public void addOntology(final org.welvanex.ontology.Ontology ont) {
    // Changing imports counts as a change: on a committed ontology it first starts a new version.
    signalChange();
    impl.addOntology(ont);
  }

  public void removeOntology(final org.welvanex.ontology.Ontology ont) {
    signalChange();
    impl.removeOntology(ont);
  }

  public Set listMediators() {
    return Collections.unmodifiableSet(impl.listMediators());
  }

  public void addMediator(final IRI med) {
    signalChange();
    impl.addMediator(med);
  }

  // namespaces: delegated to the underlying ontology as well

  public Set listNamespaces() {
    // The namespace methods pass straight through to impl. Unlike imports, mediators and the
    // variant, they never call signalChange.
    return Collections.unmodifiableSet(impl.listNamespaces());
  }

  public void addNamespace(Namespace ns) {
    impl.addNamespace(ns);
  }

  public void removeNamespace(String prefix) {
    impl.removeNamespace(prefix);
  }

  public Namespace findNamespace(String prefix) {
    return impl.findNamespace(prefix);
  }

  public void setDefaultNamespace(IRI fullUri) {
    impl.setDefaultNamespace(fullUri);
  }

  public Namespace getDefaultNamespace() {
    return impl.getDefaultNamespace();
  }

  /**
   * Every mutation enters here. When committed, it moves to the version after the current one and
   * keeps the current pattern; otherwise it does nothing, so edits pile up in the current version.
   */
  public void signalChange() {
    if (!committed)
      return;
    VersionIdentifier vi = id.getVersionIdentifier();
    newVersion(VersionIdentifierImpl.nextVersionID(vi), id.getVersioningPattern());
  }

  /**
   * Switches to version vi under pattern p and returns early when the ontology is uncommitted and
   * neither vi nor p differs. An uncommitted ontology with a different vi is renamed without a
   * backup.
   */
  public synchronized void newVersion(VersionIdentifier vi, VersioningIRIPattern p) {
    // check if we actually have a change
    if (!committed && vi.equals(id.getVersionIdentifier()) && (p == null ? id.getVersioningPattern() == null : p.equals(id.getVersioningPattern())))
      return;
    // step (1): create backup of myself
    if (committed) {
      // The backup is taken while committed is still true, which is the state dropChanges
      // restores.
      createBackup();
      // step (2) update version information and invalidate
      committed = false;
      // The committed flag, date and change log NFPs describe the backed-up version, so they are
      // removed from the new one.
      removeNFP(VersionInformation.COMMITTED_IRI);
      removeNFP(VersionInformation.DATE_IRI);
      cleanChangeLog();
      removeNFP(VersionInformation.CHANGELOG_IRI);
      try {
        // old still carries the previous id, which is stored as a string under the
        // previous-version property.
        if (old.getIdentifier() instanceof IRI) {
          removeNFP(VersionInformation.PREVIOUS_VERSION_IRI);
          addNFPValue(VersionInformation.PREVIOUS_VERSION_IRI, dataFactory.createWsmlString(old.getIdentifier().toString()));
        }
      }
      catch (InvalidModelException ex) {
        throw new RuntimeException("error adding version information as non-func property", ex);
      }
    }
    // id changes before impl is rebuilt, so the new underlying ontology gets the new IRI, while
    // previous keeps the old one as the source to copy from.
    VersionedIRI oldID = id;
    id = changeIRIVersion(oldID, vi, p);
    org.welvanex.ontology.Ontology previous = impl;
    impl = underlyingFactory.createOntology(id);
    try {
      // step (3) copy structure to new entity
      copyNamespaces(previous, impl);
      // Must follow copyNamespaces, because it reads the namespaces now in impl and rewrites those
      // tied to the old version.
      newNamespace(oldID);
      copyUsedMediators(previous, impl);
      copyImports(previous, impl);
      copyVariant(previous, impl);
      // Children are versioned after the namespace rewrite, once every step that can throw
      // InvalidModelException before them has run.
      allChildrenNewVersion(vi, p);
    }
    catch (InvalidModelException e) {
      // getIdentifier already returns the new id at this point.
      throw new IllegalStateException("invalid model created while creating new version of ontology " + getIdentifier() + " (" +
          e.getMessage() + ")");
    }
    // Runs after all children carry their new identifiers.
    resolveReferences();
    // The pattern NFP is always replaced; with a null pattern it stays absent.
    removeNFP(VersionInformation.VERSIONING_PATTERN_IRI);
    if (p != null)
      try {
        addNFPValue(VersionInformation.VERSIONING_PATTERN_IRI, dataFactory.createWsmlString(p.getPatternString()));
      }
      catch (SynchronisationException e) {
        throw new RuntimeException(e);
      }
      catch (InvalidModelException e) {
        throw new RuntimeException(e);
      }
  }

  /**
   * Step 1 collects namespaces whose IRI is a string prefix of an old identifier, for this
   * ontology and for each child, and whose re-versioned IRI is a prefix of the matching new
   * identifier. The map is keyed by prefix, with null for the default namespace, so a later match
   * for the same prefix replaces an earlier one.
   */
  private void newNamespace(VersionedIRI oldid) {
    // step 1: select the namespaces of myself and all children that change with the version
    Map/*<String,VersionedIRI>*/newNamespaces = new HashMap/*<String,VersionedIRI>*/();
    Set/*<IRI>*/oldNamespaces = new HashSet/*<IRI>*/();
    VersionedIRI newid = id;
    VersionIdentifier vid = id.getVersionIdentifier();
    VersioningIRIPattern p = newid.getVersioningPattern();
    // my children and myself
    selectNamespacesForModification(oldid, newid, newNamespaces, oldNamespaces);
    selectNamespacesForModificationForChildren(vid, p, newNamespaces, oldNamespaces, concepts);
    selectNamespacesForModificationForChildren(vid, p, newNamespaces, oldNamespaces, relations);
    selectNamespacesForModificationForChildren(vid, p, newNamespaces, oldNamespaces, instances);
    selectNamespacesForModificationForChildren(vid, p, newNamespaces, oldNamespaces, relationInstances);
    selectNamespacesForModificationForChildren(vid, p, newNamespaces, oldNamespaces, axioms);
    // step 2: modify all namespaces of myself
    for (Iterator i = newNamespaces.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      String prefix = (String) e.getKey();
      VersionedIRI newNS = (VersionedIRI) e.getValue();
      if (prefix == null) { // default namespace
        impl.setDefaultNamespace(newNS);
      } else {
        impl.addNamespace(underlyingFactory.createNamespace(prefix, newNS));
      }
    }
    // step 3: keep the replaced namespaces that are no longer declared
    // under generated prefixes
    int nsCount = 1;
    // These calls go through the delegating methods, so they see impl after step 2.
    Set nss = listNamespaces();
    Set nsIRIs = new HashSet(nss.size() + 1);
    for (Iterator i = nss.iterator(); i.hasNext();)
      nsIRIs.add(((Namespace) i.next()).getIRI());
    if (getDefaultNamespace() != null)
      nsIRIs.add(getDefaultNamespace().getIRI());
    for (Iterator i = oldNamespaces.iterator(); i.hasNext();) {
      IRI oldns = (IRI) i.next();
      if (!nsIRIs.contains(oldns)) {
        while (findNamespace(OLD_NS_PREFIX + nsCount) != null)
          nsCount++;
        addNamespace(underlyingFactory.createNamespace(OLD_NS_PREFIX + nsCount, oldns));
      }
    }
  }

  /**
   * Each child's new IRI uses the ontology's new version id and pattern, while the child's own
   * pattern strips the old version. Children whose identifier is not a VersionedIRI are skipped.
   */
  private void selectNamespacesForModificationForChildren(VersionIdentifier vid, VersioningIRIPattern p, Map newNamespaces, Set oldNamespaces, Collection/*<Entity>*/childrenEntities) {
    for (Iterator i = childrenEntities.iterator(); i.hasNext();) {
      Entity e = (Entity) i.next();
      Identifier oldidentifier = e.getIdentifier();
      if (oldidentifier instanceof VersionedIRI) {
        VersionedIRI iri = (VersionedIRI) oldidentifier;
        VersionedIRI newiri = changeIRIVersion(iri, iri.getVersioningPattern(), vid, p);
        selectNamespacesForModification(iri, newiri, newNamespaces, oldNamespaces);
      }
    }
  }

  /**
   * A namespace N is selected when the old id starts with N and the new id starts with N
   * re-versioned. Both the default namespace and every prefixed one are tested against the same
   * pair of identifiers.
   */
  private void selectNamespacesForModification(VersionedIRI oldid, VersionedIRI newid, Map/*<String,VersionedIRI>*/newNamespaces, Set/*<IRI>*/oldNamespaces) {
    VersionIdentifier vid = newid.getVersionIdentifier();
    VersioningIRIPattern oldp = oldid.getVersioningPattern(), newp = newid.getVersioningPattern();
    Namespace ns = impl.getDefaultNamespace();
    if (ns != null && oldid.toString().startsWith(ns.getIRI().toString())) {
      VersionedIRI newNS = changeIRIVersion(ns.getIRI(), oldp, vid, newp);
      if (newid.toString().startsWith(newNS.toString())) {
        newNamespaces.put(null, newNS);
        oldNamespaces.add(ns.getIRI());
      }
    }
    for (Iterator i = impl.listNamespaces().iterator(); i.hasNext();) {
      ns = (Namespace) i.next();
      if (oldid.toString().startsWith(ns.getIRI().toString())) {
        VersionedIRI newNS = changeIRIVersion(ns.getIRI(), oldp, vid, newp);
        if (newid.toString().startsWith(newNS.toString())) {
          newNamespaces.put(ns.getPrefix(), newNS);
          oldNamespaces.add(ns.getIRI());
        }
      }
    }
  }

  /**
   * Strips the old version. With an old pattern it takes that pattern's base URI, or the whole IRI
   * when the pattern gives none; without a pattern it uses URIRefImpl's default strategy. The base
   * is then combined with vi and pattern. A malformed IRI is rethrown as a RuntimeException.
   */
  private final static VersionedIRI changeIRIVersion(IRI iri, VersioningIRIPattern oldp, VersionIdentifier vi, VersioningIRIPattern pattern) {
    try {
      URI oldWithoutVersion = null;
      if (oldp != null) {
        oldWithoutVersion = oldp.getURIWithoutVersion(iri.toString());
        if (oldWithoutVersion == null) {
          oldWithoutVersion = new URI(iri.toString());
        }
      }
      else {
        oldWithoutVersion = URIRefImpl.replaceVersionIDUsingDefaultStrategy(new URI(iri.toString()), null);
      }
      return new URIRefImpl(oldWithoutVersion, vi, pattern);
    }
    catch (URISyntaxException e) {
      throw new RuntimeException("syntax problem when manipulating uri " + iri.toString(), e);
    }
  }

  /**
   * Afterwards old holds the current lists and buffer by reference. init then gives this object
   * new lists, refilled with the same children, so later adds and removes leave the backup's lists
   * untouched. The change log text is copied into a new buffer for the same reason.
   */
  private void createBackup() {
    old = new OntologyImpl(this);
    allChildrenCreateBackup();
    init();
    concepts.addAll(old.concepts);
    relations.addAll(old.relations);
    axioms.addAll(old.axioms);
    instances.addAll(old.instances);
    relationInstances.addAll(old.relationInstances);
    changeLog = new StringBuffer(old.changeLog.toString());
    generatedChangeLog = null;
    changeLogPrefix = old.changeLogPrefix;
    deepNFPCopy(old);
  }

  /**
   * Copies the default namespace, then adds each declared Namespace object to the target.
   */
  static void copyNamespaces(TopEntity from, TopEntity to) {
    to.setDefaultNamespace(from.getDefaultNamespace());
    for (Iterator i = from.listNamespaces().iterator(); i.hasNext();) {
      Namespace n = (Namespace) i.next();
      to.addNamespace(n);
    }
  }

  static void copyUsedMediators(TopEntity from, TopEntity to) throws InvalidModelException {
    for (Iterator i = from.listMediators().iterator(); i.hasNext();) {
      IRI m = (IRI) i.next();
      to.addMediator(m);
    }
  }

  static void copyImports(TopEntity from, TopEntity to) throws InvalidModelException {
    for (Iterator i = from.listOntologies().iterator(); i.hasNext();) {
      org.welvanex.ontology.Ontology o = (org.welvanex.ontology.Ontology) i.next();
      to.addOntology(o);
    }
  }

  static void copyVariant(TopEntity from, TopEntity to) throws InvalidModelException {
    to.setWsmlVariant(from.getWsmlVariant());
  }

  /**
   * Starts with signalChange, so committing an already committed ontology first moves it to the
   * next version and then commits that one. The date entry is always replaced with the current
   * time.
   */
  public synchronized VersionIdentifier commit(Map/* <String,Object> */vinfo) {
    signalChange();
    removeNFP(VersionInformation.DATE_IRI);
    if (vinfo == null)
      vinfo = new HashMap();
    vinfo.put(VersionInformation.DATE_KEY, new Date().toString());
    // ensure that the explicitly defined information flags are not set
    vinfo.remove(VersionInformation.VERSIONING_PATTERN_KEY);
    vinfo.remove(VersionInformation.PREVIOUS_VERSION_KEY);
    for (Iterator i = vinfo.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      String key = (String) e.getKey();
      Object val = e.getValue();
      try {
        // Keys must be Strings. Entries with null values are skipped, and every other value is
        // stored as a WSML string under VERSIONING_NS + key.
        if (val != null)
          addNFPValue(underlyingFactory.createIRI(VersionInformation.VERSIONING_NS + key), dataFactory.createWsmlString(val
              .toString()));
      }
      catch (InvalidModelException ex) {
        throw new RuntimeException("error adding version information as non-func property", ex);
      }
    }
    try {
      addNFPValue(VersionInformation.COMMITTED_IRI, dataFactory.createWsmlBoolean(Boolean.TRUE));
    }
    catch (InvalidModelException e) {
      throw new RuntimeException("unexpected invalid model", e);
    }
    // Clearing old turns change logging off until the next change creates a new backup.
    committed = true;
    old = null;
    // drop the backups of all children
    allChildrenDropOld();
    return id.getVersionIdentifier();
  }

  private void cleanChangeLog() {
    changeLog = new StringBuffer();
    changeLogPrefix = "";
    generatedChangeLog = null;
  }

  /**
   * Does nothing for an empty entry, or when no backup with an IRI identifier exists, which is the
   * case until the first change after a commit. Each accepted entry rebuilds the whole NFP as
   * prefix plus buffer.
   */
  public void addToChangeLog(String entry) {
    if (old == null || !(old.getIdentifier() instanceof IRI) || entry.length() == 0)
      return;
    // create local change log for later changeLog creation
    changeLog.append(entry);
    // the canonical change log is regenerated lazily
    generatedChangeLog = null;
    // store the current change log as non-functional property
    try {
      removeNFP(VersionInformation.CHANGELOG_IRI);
      if (changeLog.length() > 0) {
        StringBuffer sb = new StringBuffer();
        sb.append(ChangeLog.getChangeLogPrefix(id, (IRI) old.getIdentifier()));
        this.changeLogPrefix = sb.toString();
        sb.append(changeLog);
        addNFPValue(VersionInformation.CHANGELOG_IRI, dataFactory.createWsmlString(sb.toString()));
      }
    }
    catch (InvalidModelException ex) {
      throw new RuntimeException("error adding version information as non-func property", ex);
    }
  }

  /**
   * Replaces the change log NFP with the canonical text from getChangeLog, or leaves it absent
   * when the buffer is empty. committed is cleared only for the duration and restored in the
   * finally block, even when adding the NFP throws.
   */
  public void canonicalizeChangeLog() {
    boolean oldCommitted = committed;
    committed = false;
    try {
      removeNFP(VersionInformation.CHANGELOG_IRI);
      if (changeLog.length() > 0) {
        addNFPValue(VersionInformation.CHANGELOG_IRI, dataFactory.createWsmlString(getChangeLog()));
      }
    }
    catch (InvalidModelException ex) {
      throw new RuntimeException("error adding version information as non-func property", ex);
    }
    finally {
      committed = oldCommitted;
    }
  }

  public synchronized void commit(VersionIdentifier vi, Map/*
                                                             * <String,Object>
                                                             */versionInformation) throws IllegalArgumentException {
    // A null vi is rejected before any state changes.
    if (vi == null)
      throw new IllegalArgumentException("null new version");
    // newVersion leaves the ontology uncommitted, so the signalChange inside commit(Map) does
    // nothing and exactly vi is the version that gets committed.
    newVersion(vi, id.getVersioningPattern());
    commit(versionInformation);
  }

  public void commit(VersionIdentifier id, VersioningIRIPattern p, Map/*
                                                                         * <String,Object>
                                                                         */versionInfo) throws IllegalArgumentException {
    // Same as the two-argument form, with an explicit pattern and no null check on the version id.
    newVersion(id, p);
    commit(versionInfo);
  }

  /**
   * Starts a new version when committed and returns the version id in effect afterwards.
   */
  public VersionIdentifier setChanged() {
    signalChange();
    return id.getVersionIdentifier();
  }

  /**
   * The versioning pattern is applied to the ids, and the parsed change log, which already starts
   * with its prefix entry, is put back into the change log buffer. Without a committed NFP, the
   * ontology is treated as uncommitted.
   */
  public void finishedParsing() {
    // set the version information fields
    resolveReferences();
    // Read after references are resolved, from the version NFPs that parsing set.
    Map vinfo = getVersionInformation();
    String versioningPattern = (String) vinfo.get(VersionInformation.VERSIONING_PATTERN_KEY);
    if (versioningPattern != null) {
      VersioningIRIPattern p = new VersioningIRIPattern(versioningPattern);
      // Re-splits this ontology's id and every child's id according to the stored pattern.
      adoptVersioningPattern(p);
    }
    cleanChangeLog();
    String chlog = (String) vinfo.get(VersionInformation.CHANGELOG_KEY);
    // The parsed log is appended as it is, and changeLogPrefix stays empty after cleanChangeLog.
    if (chlog != null)
      changeLog.append(chlog);
    Set committedNFPs = listNFPValues(VersionInformation.COMMITTED_IRI);
    if (committedNFPs.isEmpty())
      committed = false;
    else {
      // The assertions are checked only when enabled. Without them, the first value the set yields
      // is used, and it must be a SimpleDataValue wrapping a Boolean.
      assert committedNFPs.size() == 1;
      Value com = (Value) committedNFPs.iterator().next();
      assert com instanceof SimpleDataValue;
      committed = ((Boolean) ((SimpleDataValue) com).getValue()).booleanValue();
    }
  }

  /**
   * If the own id matches, it is rebuilt from the pattern's base URI and its version part, with a
   * null version id when the pattern yields none. The children adopt the pattern whether or not
   * the own id matched.
   */
  private void adoptVersioningPattern(VersioningIRIPattern p) {
    // check myself first
    String strid = id.toString();
    if (p.matches(strid)) {
      String vids = p.getIRIVersionID(strid);
      VersionIdentifier vid = null;
      if (vids != null)
        vid = new VersionIdentifierImpl(p.getIRIVersionID(strid));
      id = new URIRefImpl(p.getURIWithoutVersion(strid), vid, p);
    }
    // check all children
    for (Iterator i = concepts.iterator(); i.hasNext();) {
      ConceptImpl e = (ConceptImpl) i.next();
      e.adoptVersioningPattern(p);
    }
    for (Iterator i = relations.iterator(); i.hasNext();) {
      RelationImpl e = (RelationImpl) i.next();
      e.adoptVersioningPattern(p);
    }
    for (Iterator i = instances.iterator(); i.hasNext();) {
      InstanceImpl e = (InstanceImpl) i.next();
      e.adoptVersioningPattern(p);
    }
    for (Iterator i = relationInstances.iterator(); i.hasNext();) {
      RelationInstanceImpl e = (RelationInstanceImpl) i.next();
      e.adoptVersioningPattern(p);
    };
    for (Iterator i = axioms.iterator(); i.hasNext();) {
      AxiomImpl e = (AxiomImpl) i.next();
      e.adoptVersioningPattern(p);
    };
  }

  /**
   * With committed false, the add methods called during parsing skip signalChange; finishedParsing
   * then sets the flag from the committed NFP.
   */
  public void startingParsing() {
    committed = false;
  }

  /**
   * Every result is discarded: the method calls getIdentifier on each entity referenced by axioms,
   * instances, concepts, relations and relation instances, and returns nothing.
   */
  private void resolveReferences() {
    for (Iterator i = axioms.iterator(); i.hasNext();) {
      Axiom e = (Axiom) i.next();
      e.getIdentifier();
    }
    for (Iterator i = instances.iterator(); i.hasNext();) {
      Instance e = (Instance) i.next();
      Map avs = e.listAttributeValues();
      for (Iterator j = avs.entrySet().iterator(); j.hasNext();) {
        Map.Entry ent = (Map.Entry) j.next();
        Set vals = (Set) ent.getValue();
        for (Iterator k = vals.iterator(); k.hasNext();) {
          Value v = (Value) k.next();
          if (v instanceof Entity)
                        ((Entity) v).getIdentifier();
        }
      }
      Set cons = e.listConcepts();
      for (Iterator j = cons.iterator(); j.hasNext();) {
        Concept con = (Concept) j.next();
        con.getIdentifier();
      }
    }
    for (Iterator i = concepts.iterator(); i.hasNext();) {
      Concept e = (Concept) i.next();
      Set attrs = e.listAttributes();
      for (Iterator j = attrs.iterator(); j.hasNext();) {
        Attribute at = (Attribute) j.next();
        Set types = at.listTypes();
        for (Iterator k = types.iterator(); k.hasNext();) {
          Type t = (Type) k.next();
          if (t instanceof Entity)
            ((Entity) t).getIdentifier();
        }
      }
      Set cons = e.listSuperConcepts();
      for (Iterator j = cons.iterator(); j.hasNext();) {
        Concept con = (Concept) j.next();
        con.getIdentifier();
      }
    }
    for (Iterator i = relations.iterator(); i.hasNext();) {
      Relation e = (Relation) i.next();
      List params = e.listParameters();
      for (Iterator j = params.iterator(); j.hasNext();) {
        Parameter p = (Parameter) j.next();
        // Null entries in the parameter list are skipped.
        if (p == null)
          continue;
        Set types = p.listTypes();
        for (Iterator k = types.iterator(); k.hasNext();) {
          Object t = k.next();
          if (t instanceof Entity)
            ((Entity) t).getIdentifier();
        }
      }
      Set supers = e.listSuperRelations();
      for (Iterator j = supers.iterator(); j.hasNext();) {
        Relation rel = (Relation) j.next();
        rel.getIdentifier();
      }
    }
    for (Iterator i = relationInstances.iterator(); i.hasNext();) {
      RelationInstance e = (RelationInstance) i.next();
      List pvalues = e.listParameterValues();
      for (Iterator j = pvalues.iterator(); j.hasNext();) {
        Value v = (Value) j.next();
        if (v instanceof Entity)
          ((Entity) v).getIdentifier();
      }
      e.getRelation().getIdentifier();
    }
  }

  /**
   * Keeps the current pattern; newVersion does nothing when the ontology is uncommitted and vi
   * equals the current version.
   */
  public synchronized void setChanged(VersionIdentifier id) throws IllegalArgumentException {
    newVersion(id, this.id.getVersioningPattern());
  }

  public void setChanged(VersionIdentifier id, VersioningIRIPattern pattern) throws IllegalArgumentException {
    newVersion(id, pattern);
  }

  /**
   * Returns the cached text when present. An empty buffer gives an empty string even when a prefix
   * is set; otherwise prefix plus buffer is canonicalized and cached until the next invalidation.
   */
  public String getChangeLog() {
    if (generatedChangeLog != null)
      return generatedChangeLog;
    if (changeLog.length() == 0)
      return "";
    StringBuffer sb = new StringBuffer();
    sb.append(changeLogPrefix);
    sb.append(changeLog);
    generatedChangeLog = ChangeLog.canonicalize(sb.toString());
    return generatedChangeLog;
  }

	/**
	 * The lookup returns null for an unknown identifier, and removeConcept then throws
	 * IllegalArgumentException. A null identifier is rejected by findConcept before that.
	 */
	public void removeConcept(Identifier identifier) throws SynchronisationException, InvalidModelException {
		removeConcept(findConcept(identifier));
	}

	public void removeRelation(Identifier identifier) throws SynchronisationException, InvalidModelException {
		removeRelation(findRelation(identifier));
	}

	public void removeInstance(Identifier identifier) throws SynchronisationException, InvalidModelException {
		removeInstance(findInstance(identifier));
	}

	public void removeAxiom(Identifier identifier) throws SynchronisationException, InvalidModelException {
		removeAxiom(findAxiom(identifier));
	}

	public void removeRelationInstance(Identifier identifier) throws SynchronisationException, InvalidModelException {
		removeRelationInstance(findRelationInstance(identifier));
	}
	
	/**
	 * Searches all five kinds, so one identifier can return several entities. The result is empty
	 * when nothing matches, and a null identifier throws from findAxiom.
	 */
	public Set findEntity(Identifier identifier) throws SynchronisationException {
		Set retval = new HashSet();
		Axiom axiom;
		if ((axiom = findAxiom(identifier)) != null)
		  retval.add(axiom);
		Concept concept; 
		if ((concept = findConcept(identifier)) != null)
		  retval.add(concept);
		Instance instance;
		if ((instance = findInstance(identifier)) != null)
		  retval.add(instance);
		Relation relation;
		if ((relation = findRelation(identifier)) != null)
		  retval.add(relation);
		RelationInstance relationInstance;
		if ((relationInstance = findRelationInstance(identifier)) != null)
		  retval.add(relationInstance);
		return retval;
	}

	/**
	 * searches for an identifier in a list of entities
	 * @param identifier identifier to look for
	 * @param entities list of entities
	 * @return the entity with the specified identifier, or null
	 */
	public static Entity findEntity(Identifier identifier, List entities) {
		// The first match in list order wins.
		for (Iterator i = entities.iterator(); i.hasNext();) {
			Entity e = (Entity) i.next();
			if (e.getIdentifier().equals(identifier))
				return e;
		}
		return null;
	}
	
	public String getWsmlVariant() {
      return impl.getWsmlVariant();
    }
    
    public void setWsmlVariant(String variant) {
      // Changing the variant counts as a change, as for imports and mediators.
      signalChange();
      impl.setWsmlVariant(variant);
    }

	/**
	 * Like the other namespace methods, this does not start a new version.
	 */
	public void removeNamespace(Namespace ns) {
		impl.removeNamespace(ns);
	}

	public void setDefaultNamespace(Namespace ns) {
		impl.setDefaultNamespace(ns);
	}

	public void removeMediator(IRI iri) {
      signalChange();
      impl.removeMediator(iri);
	}

	public void removeOntology(IRI iri) {
      signalChange();
      impl.removeOntology(iri);
	}

    /**
     * Always throws, so the call is rejected for this class.
     */
    protected void tellOntologyToAddThis(org.welvanex.ontology.Ontology ontology) throws InvalidModelException {
      throw new IllegalStateException("should never be called on attribute");
    }
	
    /**
     * A different object is equal only if it is a VersionedOntology and CommonImpl's equals
     * accepts it.
     */
    public boolean equals(Object x) {
      if (x == this)
        return true;
      if (!(x instanceof VersionedOntology))
        return false;
      return super.equals(x);
    }

    /**
     * Built from the canonical change log, so it reflects whatever getChangeLog currently returns
     * or has cached.
     */
    public MappingDocument getMapping() {
      return ChangeLog.getMapping(getChangeLog());
    }
    
    public List/*<String>*/ getMappingComments() {
      return ChangeLog.getMappingComments(getChangeLog());
    }
}
