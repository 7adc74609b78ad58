package org.welvanex.versioningimpl.common;

import java.net.URI;
import java.net.URISyntaxException;

import org.welvanex.versioning.VersionIdentifier;
import org.welvanex.versioning.VersionedIRI;
import org.welvanex.versioning.VersioningIRIPattern;
import org.welvanex.versioningimpl.VersionIdentifierImpl;
import org.wsmo.common.IRI;
import org.wsmo.common.Namespace;

/**
 * An IRI that may carry a version. With a versioning pattern the version stands where the pattern
 * puts it; without one the default strategy appends ";version=ID" to the part before '#', and a
 * plain IRI ending there in such a segment carries version ID.
 * An IRI equals any IRI with the same text, whatever its class.
 */
public class URIRefImpl implements VersionedIRI {

	private static final String DEFAULT_VERSION_SEGMENT = ";version=";

	private String iri;

	private VersionIdentifier version = VersionIdentifier.NO_VERSION;

	private VersioningIRIPattern pattern;

	/**
	 * a plain IRI without pattern; see URIRefImpl(URI) for its version
	 */
	public URIRefImpl(String iri) {
		this(URI.create(iri));
	}

	/**
	 * a plain IRI without pattern, carrying version ID if the part before '#' ends in a
	 * ";version=ID" segment, NO_VERSION otherwise
	 */
	public URIRefImpl(URI iri) {
		this.iri = iri.toString();
		// Only the part before the first '#' is examined, so a ";version=" inside the fragment
		// never sets the version.
		String before = this.iri.split("#", 2)[0];
		int segment = defaultVersionSegment(before);
		if (segment >= 0)
			version = new VersionIdentifierImpl(before.substring(segment + DEFAULT_VERSION_SEGMENT.length()));
	}

	public URIRefImpl(Namespace ns, String localPart) {
		this(ns.getIRI().toString() + localPart);
	}

	/**
	 * The IRI base carrying the version (null means NO_VERSION). With a pattern that does not
	 * match base, the text stays base.
	 */
	public URIRefImpl(URI base, VersionIdentifier version, VersioningIRIPattern pattern) {
		if (version != null)
			this.version = version;
		this.pattern = pattern;
		if (pattern == null) {
			this.iri = replaceVersionIDUsingDefaultStrategy(base, this.version).toString();
			return;
		}
		try {
			URI replaced = pattern.replaceVersionID(base.toString(), this.version);
			// A null from the pattern means it does not match base, so the text stays base while
			// the version field still holds the given version.
			this.iri = (replaced == null ? base : replaced).toString();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("invalid versioned IRI for " + base + ": " + e.getMessage());
		}
	}

	public URIRefImpl(IRI base, VersionIdentifier version, VersioningIRIPattern pattern) {
		this(URI.create(base.toString()), version, pattern);
	}

	/**
	 * Removes a ";version=ID" segment at the end of the part before '#', then appends the given
	 * version there unless it is null or NO_VERSION.
	 */
	public static URI replaceVersionIDUsingDefaultStrategy(URI uri, VersionIdentifier version) {
		String text = uri.toString();
		int hash = text.indexOf('#');
		String before = hash < 0 ? text : text.substring(0, hash);
		String after = hash < 0 ? "" : text.substring(hash);
		int segment = defaultVersionSegment(before);
		if (segment >= 0)
			before = before.substring(0, segment);
		// NO_VERSION is compared by identity, so only that instance itself leaves the segment off.
		if (version != null && version != VersionIdentifier.NO_VERSION)
			before = before + DEFAULT_VERSION_SEGMENT + version.getID();
		return URI.create(before + after);
	}

	/**
	 * the index of the ";version=ID" segment that ends the given part before '#', or -1
	 */
	private static int defaultVersionSegment(String before) {
		int segment = before.lastIndexOf(DEFAULT_VERSION_SEGMENT);
		return segment >= 0 && before.indexOf('/', segment) < 0 ? segment : -1;
	}

	public VersionIdentifier getVersionIdentifier() {
		return version;
	}

	public VersioningIRIPattern getVersioningPattern() {
		return pattern;
	}

	public IRI getIRIWithoutVersionID() {
		// Removing the segment and re-parsing through URIRefImpl(URI) yields an IRI with
		// NO_VERSION and no pattern.
		if (pattern == null)
			return new URIRefImpl(replaceVersionIDUsingDefaultStrategy(URI.create(iri), null));
		URI without = pattern.getURIWithoutVersion(iri);
		// Where the pattern does not match, the same text comes back, but without the pattern.
		return without == null ? new URIRefImpl(iri) : new URIRefImpl(without);
	}

	public String toString() {
		return iri;
	}

	public boolean equals(Object o) {
		// The comparison is by text alone, matching hashCode, so a URIRefImpl equals any IRI with
		// the same toString.
		return (o instanceof IRI) && iri.equals(o.toString());
	}

	public int hashCode() {
		return iri.hashCode();
	}
}
