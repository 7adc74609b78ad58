/*
 * Wraps another WSML serializer. Before each overload delegates, it calls canonicalizeChangeLog on
 * every OntologyImpl among the items. The constructor passes the caller's serializer provider, if
 * given, and the caller's logical-expression serializer to Factory.createSerializer.
 */
package org.welvanex.versioningimpl.io.parser;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.welvanex.versioning.Versioning;
import org.welvanex.versioningimpl.ontology.OntologyImpl;
import org.wsmo.common.TopEntity;
import org.wsmo.factory.Factory;
import org.wsmo.wsml.Serializer;

public class VersionedSerializerImpl implements Serializer {
	private Serializer underlyingSerializer;
	
	@SuppressWarnings("unchecked")
	public VersionedSerializerImpl(Map params) {
		 Map p = new HashMap(1);
		 // If the key is absent, no "provider" entry is put and Factory picks its default
		 // serializer.
		 if(params.containsKey(Versioning.UNDERLYING_SERIALIZER_PROVIDER_CLASS)) p.put("provider", params.get(Versioning.UNDERLYING_SERIALIZER_PROVIDER_CLASS));
		 // Put even when the caller's map lacks the key, which leaves a null value.
		 p.put("serializer_le_serializer", params.get("serializer_le_serializer"));
		 underlyingSerializer = Factory.createSerializer(p);
	}
	
	/* (non-Javadoc)
	 * @see org.wsmo.wsml.Serializer#serialize(org.wsmo.common.TopEntity[], java.io.Writer)
	 */
	public void serialize(TopEntity[] items, Writer writer) throws IOException {
		// The change logs are canonicalized before any output is written, so the serialized
		// ontologies carry the canonical form.
		preSerializing(items);
		underlyingSerializer.serialize(items, writer);
	}

	/* (non-Javadoc)
	 * @see org.wsmo.wsml.Serializer#serialize(org.wsmo.common.TopEntity[], java.lang.StringBuffer)
	 */
	public void serialize(TopEntity[] items, StringBuffer target) {
		preSerializing(items);
		underlyingSerializer.serialize(items, target);
	}

	/* (non-Javadoc)
	 * @see org.wsmo.wsml.Serializer#serialize(org.wsmo.common.TopEntity[], java.lang.StringBuffer, java.util.Map)
	 */
	public void serialize(TopEntity[] items, StringBuffer target, Map params) {
		preSerializing(items);
		underlyingSerializer.serialize(items, target, params);
	}

	/* (non-Javadoc)
	 * @see org.wsmo.wsml.Serializer#serialize(org.wsmo.common.TopEntity[], java.io.Writer, java.util.Map)
	 */
	public void serialize(TopEntity[] items, Writer w, Map params) throws IOException {
		// Only this overload catches exceptions; runtime ones are printed and not passed to the
		// caller, an IOException is.
		try {
			preSerializing(items);
			underlyingSerializer.serialize(items, w, params);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This mutates the passed ontologies in place; calling it again runs canonicalizeChangeLog
	 * again on each one.
	 */
	private void preSerializing(TopEntity[] te) {
		for (int n=0; n<te.length; n++) {
			if (te[n] instanceof OntologyImpl)  ((OntologyImpl)te[n]).canonicalizeChangeLog();
		}
	}

}
