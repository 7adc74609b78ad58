/*
 * Builds ontology entities (ontologies, axioms, concepts, instances, relations, relation
 * instances) with this package's own implementations and passes goals, services, mediators,
 * namespaces, variables and anonymous IDs to an underlying factory picked by class name. Every
 * entity built here is put in a static list shared by all factory instances. The list is searched
 * one entry at a time by identifier and exact kind, so a create call returns an already registered
 * non-proxy entity instead of building a second one. For an attribute not yet registered,
 * getAttribute returns a dynamic proxy that keeps looking for the real attribute until one is
 * registered.
 */
package org.welvanex.versioningimpl.common;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.welvanex.ontology.Attribute;
import org.welvanex.ontology.Axiom;
import org.welvanex.ontology.Concept;
import org.welvanex.ontology.Instance;
import org.welvanex.ontology.Ontology;
import org.welvanex.ontology.Relation;
import org.welvanex.ontology.RelationInstance;
import org.welvanex.ontology.Variable;
import org.welvanex.versioning.VersionIdentifier;
import org.welvanex.versioning.VersionedIRI;
import org.welvanex.versioning.VersionedOntology;
import org.welvanex.versioning.VersionedWsmoFactory;
import org.welvanex.versioningimpl.VersionIdentifierImpl;
import org.welvanex.versioningimpl.ontology.AxiomImpl;
import org.welvanex.versioningimpl.ontology.ConceptImpl;
import org.welvanex.versioningimpl.ontology.InstanceImpl;
import org.welvanex.versioningimpl.ontology.OntologyImpl;
import org.welvanex.versioningimpl.ontology.RelationImpl;
import org.welvanex.versioningimpl.ontology.RelationInstanceImpl;
import org.wsmo.common.Entity;
import org.wsmo.common.IRI;
import org.wsmo.common.Identifier;
import org.wsmo.common.Namespace;
import org.wsmo.common.UnnumberedAnonymousID;
import org.wsmo.common.exception.InvalidModelException;
import org.wsmo.common.exception.SynchronisationException;
import org.wsmo.factory.Factory;
import org.wsmo.factory.WsmoFactory;
import org.wsmo.mediator.GGMediator;
import org.wsmo.mediator.OOMediator;
import org.wsmo.mediator.WGMediator;
import org.wsmo.mediator.WWMediator;
import org.wsmo.service.Capability;
import org.wsmo.service.Goal;
import org.wsmo.service.Interface;
import org.wsmo.service.WebService;

public class WSMOFactoryImpl implements VersionedWsmoFactory {

	/**
	 * Only the presence of this key in the constructor map matters; its value is never read, and
	 * finding the key sets parsing to true.
	 */
	public static final String PARSING_FLAG = "org.welvanex.versioningimpl.common.WSMOFactoryImpl.parsing_flag";
	/**
	 * If this key is present, its value must be a String class name; it is passed on as the
	 * "provider" parameter to Factory.createWsmoFactory.
	 */
	public static final String UNDERLYING_FACTORY_CLASS_NAME = "org.welvanex.versioningimpl.common.WSMOFactoryImpl.underlying_factory";
	private static final String DEFAULT_UNDERLYING_FACTORY = "com.ontotext.wsmo4j.factory.WsmoFactoryImpl";
	private WsmoFactory underlyingFactory;
		
	/**
	 * Static, so every factory instance reads and writes the same list of ReferenceEntry records.
	 * Entries are only appended, so one identifier can appear more than once, and findEntityById
	 * then returns the one added last.
	 */
	static LinkedList objectMap = new LinkedList();
	
	/**
	 * Set only in the constructor: true when the params contain PARSING_FLAG, false otherwise.
	 */
	boolean parsing;

	/**
	 * With an empty map the default provider name is used; a non-String value throws
	 * IllegalArgumentException before any underlying factory is created.
	 */
	public WSMOFactoryImpl(Map params) {
		Object underlyingClass = params.get(UNDERLYING_FACTORY_CLASS_NAME);
		if(underlyingClass == null) {
			underlyingClass = DEFAULT_UNDERLYING_FACTORY;
		}
		if(!(underlyingClass instanceof String)) {
			throw new IllegalArgumentException("Underlying factory class name parameter must be a String");
		}
		Map underlyingParams = new HashMap();
		underlyingParams.put("provider", underlyingClass);
		this.underlyingFactory = Factory.createWsmoFactory(underlyingParams);
		if(params.containsKey(PARSING_FLAG)) {
			this.parsing = true;
		}
	}

	public Goal createGoal(IRI goalID) {
		return underlyingFactory.createGoal(goalID);
	}

	public WebService createWebService(IRI wsID) {
		return underlyingFactory.createWebService(wsID);
	}

	public Capability createCapability(IRI capID) {
		return underlyingFactory.createCapability(capID);
	}

	public Interface createInterface(IRI ifaceID) {
		return underlyingFactory.createInterface(ifaceID);
	}
	
	public Ontology createOntology(IRI ontID) {
		if(ontID == null)
			throw new IllegalArgumentException("null parameters unsupported");
		Entity existing = findEntityById(ontID, Ontology.class);
		// Proxies are passed over so that a real ontology is built and registered in place of a
		// placeholder.
		if(existing != null && !Proxy.isProxyClass(existing.getClass())) {
			// The cast holds because Ontology entries are only ever registered here, and each one
			// is an OntologyImpl.
			OntologyImpl exo = (OntologyImpl) existing;
			// A reused ontology has startingParsing called on it each time it is requested again
			// through this method.
			exo.startingParsing();
			return exo;
		}
		VersionedIRI vid;
		if(ontID instanceof VersionedIRI) {
			vid = (VersionedIRI) ontID;
		} else {
			vid = new URIRefImpl(ontID.toString());
		}
		Ontology retval = new OntologyImpl(this, underlyingFactory, vid);
		objectMap.add(new ReferenceEntry(vid, retval, Ontology.class));
		return retval;
	}

	/**
	 * Equality and hashCode use the key alone and ignore the value and the kind, so any Map.Entry
	 * with an equal key counts as equal.
	 */
	public static class ReferenceEntry implements Map.Entry {
		private Identifier key;

		private Entity value;
		
		Class clazz;

		public ReferenceEntry(Identifier key, Entity value, Class clazz) {
			this.key = key;
			this.value = value;
			this.clazz = clazz;
		}

		public Object getKey() {
			return this.key;
		}

		public Object getValue() {
			return this.value;
		}

		public Object setValue(Object o) {
			throw new UnsupportedOperationException("these values are immutable");
		}
		
		public boolean equals(Object o) {
			if(o!=null && o instanceof Map.Entry) {
				return key.equals(((Map.Entry)o).getKey());
			} else {
				return false;
			}
		}
		
		public int hashCode() {
			return key.hashCode();
		}

	}

	/**
	 * Scans the whole list and needs both key equality and the exact same Class object, so an
	 * Attribute and a Concept with the same identifier do not match. It keeps the last match, so
	 * entries added later win, and it returns null when nothing matches.
	 */
	Entity findEntityById(Identifier id, Class clazz) {
		Iterator it = objectMap.iterator();
		Entity existing = null;
		while(it.hasNext()) {
			ReferenceEntry e = (ReferenceEntry) it.next();
			if(e.getKey().equals(id) && e.clazz == clazz) {
				existing = (Entity) e.getValue();
			}
		}
		return existing;
	}
	
	public Axiom createAxiom(Identifier axiomID) {
		if(axiomID == null)
			throw new IllegalArgumentException("null parameters unsupported");
		Entity existing = findEntityById(axiomID, Axiom.class);
		if(existing != null && !Proxy.isProxyClass(existing.getClass())) {
			return (Axiom) existing;
		}
		// A plain IRI becomes a URIRefImpl here, and that wrapped identifier is the key that gets
		// registered.
		Identifier vid = getVersionedID(axiomID);
		Axiom retval = new AxiomImpl(vid);
		objectMap.add(new ReferenceEntry(vid, retval, Axiom.class));
		return retval;
	}
	
	public Concept createConcept(Identifier conceptID) {
		if(conceptID == null)
			throw new IllegalArgumentException("null parameters unsupported");
		Entity existing = findEntityById(conceptID, Concept.class);
		if(existing != null && !Proxy.isProxyClass(existing.getClass())) {
			return (Concept) existing;
		}
		Identifier vid = getVersionedID(conceptID);
		Concept concept = new ConceptImpl(vid, this);
		objectMap.add(new ReferenceEntry(vid, concept, Concept.class));
		return concept;
	}

	/**
	 * Registers an attribute the caller has already built. Because it is appended after any proxy
	 * from getAttribute, later lookups find it first, and pending proxies resolve to it on their
	 * next call.
	 */
	public void createAttribute(Attribute att) {
		objectMap.add(new ReferenceEntry(att.getIdentifier(), att,
				Attribute.class));
	}

	/**
	 * A VersionedIRI or an anonymous ID is returned unchanged, any other IRI is rebuilt from its
	 * string form, and any other identifier type throws a RuntimeException.
	 */
	public static Identifier getVersionedID(Identifier id) {
		Identifier vid;
		if(id instanceof VersionedIRI) {
			vid = id;
		} else if(id instanceof IRI) {
			vid = new URIRefImpl(id.toString());
		} else if (id instanceof UnnumberedAnonymousID){
			vid = id;
		} else {
			throw new RuntimeException("Unknown ID (" + id.toString() + ") of type: " + id.getClass());
		}
		return vid;
	}
	
	public Instance createInstance(Identifier instID) {
		if(instID == null)
			throw new IllegalArgumentException("null parameters unsupported");
		Entity existing = findEntityById(instID, Instance.class);
		if(existing != null && !Proxy.isProxyClass(existing.getClass())) {
			return (Instance) existing;
		}
		Identifier vid = getVersionedID(instID);
		Instance inst = new InstanceImpl(vid);
		objectMap.add(new ReferenceEntry(vid, inst, Instance.class));
		return inst;
	}
	
	public Relation createRelation(Identifier relID) {
		if(relID == null)
			throw new IllegalArgumentException("null parameters unsupported");
		Entity existing = findEntityById(relID, Relation.class);
		if(existing != null && !Proxy.isProxyClass(existing.getClass())) {
			return (Relation) existing;
		}
		Identifier vid = getVersionedID(relID);
		Relation rel = new RelationImpl(vid);
		objectMap.add(new ReferenceEntry(vid, rel, Relation.class));
		return rel;
	}
	
	public RelationInstance createRelationInstance(Identifier instID, Relation rel) throws InvalidModelException {
		if(instID == null)
			throw new IllegalArgumentException("null parameters unsupported");
		Entity existing = findEntityById(instID, RelationInstance.class);
		if(existing != null && !Proxy.isProxyClass(existing.getClass())) {
			return (RelationInstance) existing;
		}
		Identifier vid = getVersionedID(instID);
		RelationInstance rinst = new RelationInstanceImpl(vid);
		// setRelation runs before registration, so if it throws InvalidModelException nothing is
		// added to the list.
		rinst.setRelation(rel);
		objectMap.add(new ReferenceEntry(vid, rinst, RelationInstance.class));
		return rinst;
	}
	
	public RelationInstance createRelationInstance(Relation rel)
			throws InvalidModelException {
		// Each call gets a fresh anonymous ID from the underlying factory.
		return createRelationInstance(createAnonymousID(), rel);
	}

	public GGMediator createGGMediator(IRI medID) {
		return underlyingFactory.createGGMediator(medID);
	}

	public WGMediator createWGMediator(IRI medID) {
		return underlyingFactory.createWGMediator(medID);
	}

	public WWMediator createWWMediator(IRI medID) {
		return underlyingFactory.createWWMediator(medID);
	}

	public OOMediator createOOMediator(IRI medID) {
		return underlyingFactory.createOOMediator(medID);
	}

	public IRI createIRI(String src) {
		try {
			return new URIRefImpl(new URI(src));
		} catch (URISyntaxException e) {
			// The syntax error is turned into an unchecked exception carrying the bad input.
			throw new IllegalArgumentException("invalid URI syntax: " + src);
		}
	}

	public UnnumberedAnonymousID createAnonymousID() {
		return underlyingFactory.createAnonymousID();
	}

	public VersionIdentifier createVersionIdentifier(String v) {
		// An empty string maps to the NO_VERSION constant; null is not equal to "" and goes to
		// VersionIdentifierImpl.
		if("".equals(v))
			return VersionIdentifier.NO_VERSION;
		return new VersionIdentifierImpl(v);
	}

	public Instance createInstance(Identifier id, Concept concept)
			throws SynchronisationException, InvalidModelException {
		// If an instance is already registered, the concept is added to that instance and no new
		// one is built.
		Instance retval = createInstance(id);
		retval.addConcept(concept);
		return retval;
	}

	public Namespace createNamespace(String prefix, IRI iri) {
		return underlyingFactory.createNamespace(prefix, iri);
	}

	public IRI createIRI(Namespace ns, String localPart) {
		return new URIRefImpl(ns, localPart);
	}

	public Variable createVariable(String varName) {
		return underlyingFactory.createVariable(varName);
	}

	public Goal getGoal(IRI id) {
		return underlyingFactory.getGoal(id);
	}

	public WebService getWebService(IRI id) {
		return underlyingFactory.getWebService(id);
	}

	public Interface getInterface(IRI id) {
		return underlyingFactory.getInterface(id);
	}

	public Capability getCapability(IRI id) {
		return underlyingFactory.getCapability(id);
	}

	public OOMediator getOOMediator(IRI id) {
		return underlyingFactory.getOOMediator(id);
	}

	public WWMediator getWWMediator(IRI id) {
		return underlyingFactory.getWWMediator(id);
	}

	public WGMediator getWGMediator(IRI id) {
		return underlyingFactory.getWGMediator(id);
	}

	public GGMediator getGGMediator(IRI id) {
		return underlyingFactory.getGGMediator(id);
	}
	
	/**
	 * Proxy handler that forwards to the registered entity once it exists;
	 * until then it answers identity calls and returns empty collections.
	 */
	private class IDReference implements InvocationHandler {
		
		/**
		 * The resolved target, cached once it is found; it stays null while only a proxy or
		 * nothing is registered.
		 */
		private Object ref;
		
		private Identifier id;
		
		private Class clazz;
		
		IDReference(Identifier id, Class clazz) {
			super();
			this.id = id;
			this.clazz = clazz;
		}
		
		/**
		 * Each call looks for the target again until it finds one; after that the cached target
		 * handles every call.
		 */
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if(this.ref == null) {
				this.ref = findEntityById(this.id, clazz);
				// The lookup can return this proxy itself, since createReference registers it, so
				// a proxy result counts as not found.
				if(this.ref!=null && Proxy.isProxyClass(this.ref.getClass())) {
					this.ref = null;
				}
			}
			if(this.ref != null) {
				try {
					return method.invoke(this.ref, args);
				} catch (InvocationTargetException e) {
					// the target's own exception, as a direct call would throw it
					throw e.getTargetException();
				}
			} else {
				// While unresolved, getIdentifier, hashCode and equals answer from the identifier,
				// so the proxy acts like its ID in sets and maps.
				if(method.getName().equals("getIdentifier")) {
					return this.id;
				} else if(method.getName().equals("hashCode")) {
					return method.invoke(this.id, args);
				} else if(method.getName().equals("equals")) {
					// An Entity argument is swapped for its identifier, so equals(otherEntity)
					// compares the two IDs.
					if(args[0] instanceof Entity)
						args[0] = ((Entity)args[0]).getIdentifier();
					return method.invoke(this.id, args);
				} else {
					// Other methods return null for void, a new empty collection for a declared
					// return type of exactly Set, List or Map, and throw "reference not found" for
					// any other type, subtypes included.
					if(method.getReturnType() == Void.TYPE)
						return null;
					if(method.getReturnType() == Set.class) {
						return new LinkedHashSet();
					}
					if(method.getReturnType() == List.class) {
						return new LinkedList();
					}
					if(method.getReturnType() == Map.class) {
						return new HashMap();
					}
					throw new RuntimeException("reference not found: " + this.id.toString());
				}
			}
		}
		
	}
	
	private Entity createReference(Identifier id, Class clazz) {
		// The proxy implements only the given interface and is defined through that interface's
		// class loader.
		Entity retval = (Entity) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] { clazz }, new IDReference(id, clazz));
		// Because entries compare by key alone, this removes the first entry with an equal
		// identifier, whatever its kind, before the proxy is appended.
		objectMap.remove(new ReferenceEntry(id, retval, clazz));
		objectMap.add(new ReferenceEntry(id, retval, clazz));

		return retval;
	}

	/**
	 * This get-or-create method returns any registered match, a proxy included, and only creates a
	 * new ontology when nothing is found; the next three getters work the same way.
	 */
	public Ontology getOntology(IRI id) {
		Ontology retval = (Ontology) findEntityById(id, Ontology.class);
		if(retval == null)
			retval = createOntology(id);
		return retval;
	}

	public Axiom getAxiom(Identifier id) {
		Axiom retval = (Axiom) findEntityById(id, Axiom.class);
		if(retval == null)
			retval = createAxiom(id);
		return retval;
	}

	public Concept getConcept(Identifier id) {
		Concept retval = (Concept) findEntityById(id, Concept.class);
		if(retval == null)
			retval = createConcept(id);
		return retval;
	}

	public Instance getInstance(Identifier id) {
		Instance retval = (Instance) findEntityById(id, Instance.class);
		if(retval == null)
			retval = createInstance(id);
		return retval;
	}
	
	public Relation getRelation(Identifier id) {
		Relation retval = (Relation) findEntityById(id, Relation.class);
		if(retval == null)
			retval = createRelation(id);
		return retval;
	}
	
	public RelationInstance getRelationInstance(Identifier id) {
		// Unlike the other getters, this does not create anything and returns null when no
		// relation instance is registered.
		RelationInstance retval = (RelationInstance) findEntityById(id, RelationInstance.class);
		return retval;
	}
	
	public Attribute getAttribute(IRI id) {
		Attribute retval = (Attribute) findEntityById(id, Attribute.class);
		if(retval == null) {
			// An unknown attribute gets a proxy placeholder rather than a real object; it resolves
			// once createAttribute registers an attribute with that identifier.
			retval = (Attribute) createReference(id, Attribute.class);
		}
		return retval;
	}

	public Variable getVariable(String name) {
		return underlyingFactory.getVariable(name);
	}

	public VersionedOntology createVersionedOntology(IRI ontID) {
		// The cast depends on createOntology returning a VersionedOntology and throws
		// ClassCastException otherwise.
		return (VersionedOntology) createOntology(ontID);
	}

	public void clearObjectCache() {
		// This clears the shared static list for every factory instance. Proxies that have already
		// resolved keep their cached targets, and unresolved ones search the emptied list on their
		// next call.
		objectMap.clear();
	}
}
