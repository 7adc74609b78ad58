/*
 * Exercises the versioning building blocks, one group per test: how VersionIdentifierImpl computes
 * the next version, how URIRefImpl places versions with the default ';version=' strategy and with
 * a VersioningIRIPattern, how a pattern reads, strips and replaces versions, and how
 * VersionInformation stores entries in a plain map and reads them back.
 */
package org.welvanex.versioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.welvanex.versioningimpl.VersionIdentifierImpl;
import org.welvanex.versioningimpl.common.URIRefImpl;

/**
 * Version identifiers, versioned IRIs, the versioning pattern and the version information map.
 */
public class VersionBasicsTest {

	@Test
	public void nextVersionIdentifiers() {
		// A missing version, whether NO_VERSION or null, starts at 1.
		assertEquals("1", VersionIdentifierImpl.nextVersionID(VersionIdentifier.NO_VERSION).getID());
		assertEquals("1", VersionIdentifierImpl.nextVersionID(null).getID());
		assertEquals("2", VersionIdentifierImpl.nextVersionID(new VersionIdentifierImpl("1")).getID());
		// The trailing number is raised as a number, so 1.9 becomes 1.10, and a prefix such as v
		// stays.
		assertEquals("1.10", VersionIdentifierImpl.nextVersionID(new VersionIdentifierImpl("1.9")).getID());
		assertEquals("v4", VersionIdentifierImpl.nextVersionID(new VersionIdentifierImpl("v3")).getID());
		// An ID with no trailing number gets .1 appended.
		assertEquals("beta.1", VersionIdentifierImpl.nextVersionID(new VersionIdentifierImpl("beta")).getID());
		assertEquals(new VersionIdentifierImpl("2"), new VersionIdentifierImpl("2"));
		// An empty ID is a real version, distinct from NO_VERSION.
		assertFalse(new VersionIdentifierImpl("").equals(VersionIdentifier.NO_VERSION));
	}

	@Test
	public void versionedIRIsWithAndWithoutPattern() {
		URIRefImpl plain = new URIRefImpl("http://example.com/o#C");
		// There is no ';version=' segment before '#', so the constructor keeps the NO_VERSION
		// constant itself.
		assertSame(VersionIdentifier.NO_VERSION, plain.getVersionIdentifier());

		URIRefImpl v1 = new URIRefImpl(plain, new VersionIdentifierImpl("1"), null);
		// Default strategy: the segment goes just before the '#' fragment.
		assertEquals("http://example.com/o;version=1#C", v1.toString());
		URIRefImpl v2 = new URIRefImpl(v1, new VersionIdentifierImpl("2"), null);
		// The existing segment is replaced, not added to.
		assertEquals("http://example.com/o;version=2#C", v2.toString());
		// Stripping gives the text of plain, and equality goes by text.
		assertEquals(plain, v2.getIRIWithoutVersionID());
		// Replacing with NO_VERSION removes the segment.
		assertEquals(URI.create("http://example.com/o#C"),
				URIRefImpl.replaceVersionIDUsingDefaultStrategy(URI.create(v2.toString()), VersionIdentifier.NO_VERSION));

		VersioningIRIPattern p = new VersioningIRIPattern("http://example.com/o{-v$ver}");
		URIRefImpl pv = new URIRefImpl(plain, new VersionIdentifierImpl("3"), p);
		// The braced part follows the matched base with $ver replaced, so o becomes o-v3 and the
		// fragment stays.
		assertEquals("http://example.com/o-v3#C", pv.toString());
		assertEquals(plain, pv.getIRIWithoutVersionID());
		// where the pattern does not match, the IRI stays as it is
		URIRefImpl other = new URIRefImpl(new URIRefImpl("http://other.org/x"), new VersionIdentifierImpl("3"), p);
		assertEquals("http://other.org/x", other.toString());
		// Equal text gives an equal hash, however the IRI was built.
		assertEquals(pv.hashCode(), new URIRefImpl("http://example.com/o-v3#C").hashCode());
	}

	@Test
	public void patternStripsReadsAndReplacesVersions() throws Exception {
		VersioningIRIPattern vp = new VersioningIRIPattern("http://example.com/ontology{-v${ver}}");
		// Stripping removes -v2 and keeps the fragment; replacing puts 4.0 in its place.
		assertEquals(URI.create("http://example.com/ontology#ldkfj"), vp.getURIWithoutVersion("http://example.com/ontology-v2#ldkfj"));
		assertEquals(URI.create("http://example.com/ontology-v4.0#ldkfj"),
				vp.replaceVersionID("http://example.com/ontology-v2#ldkfj", new VersionIdentifierImpl("4.0")));
		// A version that is read back may contain a slash.
		assertEquals("9403/43", vp.getIRIVersionID("http://example.com/ontology-v9403/43"));
		// Text with no version part, or with a different base, gives null.
		assertNull(vp.getIRIVersionID("http://example.com/ontology#x"));
		assertNull(vp.getURIWithoutVersion("http://elsewhere.com/"));
		// ${ver} and $ver spell the same pattern.
		assertEquals(vp, new VersioningIRIPattern("http://example.com/ontology{-v$ver}"));
		try {
			// A variable other than ver is refused with a RuntimeException.
			new VersioningIRIPattern("http://example.com/o{-v$version}");
			fail("bad pattern accepted");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void versionInformationReadsBackWhatItStores() {
		Map m = new HashMap();
		// Milliseconds are cut to whole seconds so the check does not depend on sub-second
		// precision being kept.
		Date now = new Date((System.currentTimeMillis() / 1000) * 1000);
		VersionInformation.setDate(m, now);
		assertEquals(now, VersionInformation.getDate(m));
		VersionInformation.setUser(m, new SimpleUserCredentials("ann"));
		assertEquals("ann", VersionInformation.getUser(m).getUserName());
		VersionInformation.setPreviousVersion(m, new URIRefImpl("http://example.com/o-v1"));
		assertEquals(new URIRefImpl("http://example.com/o-v1"), VersionInformation.getPreviousVersion(m));
		VersionInformation.setComment(m, "c");
		VersionInformation.setChangeLog(m, "log");
		assertEquals("c", VersionInformation.getComment(m));
		assertEquals("log", VersionInformation.getChangeLog(m));
		// A missing key reads as null.
		assertNull(VersionInformation.getComment(new HashMap()));
		// A value of the wrong form under a known key makes the getter throw IllegalStateException
		// instead of returning null.
		m.put(VersionInformation.DATE_KEY, "yesterday");
		try {
			VersionInformation.getDate(m);
			fail("unreadable date accepted");
		} catch (IllegalStateException expected) {
		}
		m.put(VersionInformation.USER_KEY, Boolean.TRUE);
		try {
			VersionInformation.getUser(m);
			fail("non-String user accepted");
		} catch (IllegalStateException expected) {
		}
	}
}
