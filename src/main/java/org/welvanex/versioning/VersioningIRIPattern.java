package org.welvanex.versioning;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *	VersioningIRIPattern handles the translation functions between (iri without version) and
 *	(iri versionID) space. Furthermore it hides all of the regexp logics from client.
 *
 * VERSIONING_PATTERN_MATCHING_REGEXP matches the pattern
 * group(1) - beginning of the URI
 * group(3) - prefix of the version ID
 * group(5) - postfix of the version ID
 * group(6) - end of the URI
 */

public class VersioningIRIPattern {

	/**
	 * matches patterns like beginning{prefix$ver postfix}end or beginning{prefix${ver}postfix}end
	 */
	private static final Pattern VERSIONING_PATTERN_MATCHING_REGEXP =
		Pattern.compile("^([^{#]+)(\\{([^${}#]*)\\$(ver\\b|\\{ver\\})([^${}#]*)})([^{#]*)$");

	/**
	 * quotes special characters in regexp created inline
	 * replace \E with \E\\E\Q to disable quotation ending inside quoted text
	 */
	private static final Pattern END_OF_QUOTATION_REGEXP = Pattern.compile("\\\\E");

	private String beginningOfURI;
	private String endOfURI;
	private String vidPrefix;
	private String vidPostfix;
    private Pattern pattern;
	private String patternString;

	/**
	 * Constructor: VersioningIRIPattern compiles the pattern into a matching regexp
	 *
	 * @param pattern
	 */
	public VersioningIRIPattern(String pattern) {
		this.patternString = pattern;
		// The pattern needs exactly one {prefix$ver postfix} block. Neither the beginning nor the
		// end may contain '{' or '#', and "$ver" must end at a word boundary, so "$version" is
		// rejected.
		Matcher m = VERSIONING_PATTERN_MATCHING_REGEXP.matcher(pattern);
		if (m.matches() == false) {
			throw new RuntimeException("Bad pattern " + pattern);
		}

		this.beginningOfURI = m.group(1);
		this.endOfURI = m.group(6);

		this.vidPrefix = m.group(3);
		this.vidPostfix = m.group(5);

		// Every group always takes part in a full match, so these hold even when the prefix,
		// postfix or end is empty.
		assert beginningOfURI != null;
		assert this.endOfURI != null;
		assert this.vidPrefix != null;
		assert this.vidPostfix != null;

        // The version block is optional, so a location without it still matches. Example: pattern
        // "a:onto{-v$ver}" on "a:onto-v3#C" gives version "3" in group 2 and trailing "#C" in
        // group 3.
        this.pattern = Pattern.compile(
                "^" +
                quoteRegexp(beginningOfURI) +
                "(" +
                quoteRegexp(vidPrefix) +
                "([^#]+)" +
                quoteRegexp(vidPostfix) +
                ")?" +
                quoteRegexp(endOfURI) +
                "(.*)");
	}

	/**
	 * Method getURIWithoutVersion.
	 * recomposes the location without the version ID bit.
	 *
	 * @param location a URI possibly containing a version ID
	 * @return the location without the version ID,
	 * null if the location does not match the pattern
	 */
	public URI getURIWithoutVersion(String location) {
		URI result = null;

		Matcher m = this.pattern.matcher(location);
        if (m.matches() == false) {
            return null;
        }

		// Drops the prefix, version and postfix but keeps the trailing text; for the example this
		// gives "a:onto#C".
		String clearLocationString = beginningOfURI + endOfURI + m.group(3);
		result = URI.create(clearLocationString);

		return result;
	}

	/**
	 * Method getIRIVersionID.
	 * digs out the version ID bit of the location.
	 *
	 * @param iri a URI to find version ID from
	 * @return the version ID found,
	 * null if the location does not match the pattern
	 */
	public String getIRIVersionID(String iri) {
		String result = null;

        Matcher m = this.pattern.matcher(iri);
        if (m.matches() == false) {
            return null;
        }

		// Null also when the location matched without a version block, e.g. "a:onto#C".
		result =  m.group(2);
		return result;
	}

	/**
	 * Method replaceVersionID.
	 * <ul>
	 *   <li> checks that location conforms to the versioned location pattern
	 *   <li> replaces the versionID bit with the passed one
	 *   <li> composes the new location back
	 * </ul>
	 *
	 * without a version (null or NO_VERSION) same as getURIWithoutVersion()
	 */

	public URI replaceVersionID(String location, VersionIdentifier version) throws URISyntaxException {
		// NO_VERSION is recognised by reference only.
		if (version == null || version == VersionIdentifier.NO_VERSION) {
			return getURIWithoutVersion(location);
		}
		Matcher m = this.pattern.matcher(location);
    	if (m.matches() == false) {
            return null;
        }

		// With version "4" the example location becomes "a:onto-v4#C". A result that is not a
		// valid URI throws URISyntaxException.
		URI result =  new URI(beginningOfURI + vidPrefix +
			version.getID() + vidPostfix + endOfURI + m.group(3));

		return result;
	}


	/**
	 * Wraps text in \Q...\E, and each literal \E inside becomes \E\\E\Q so the quotation is not
	 * closed early. Empty text needs no quoting.
	 */
	private static String quoteRegexp(String word) {
		if (word.length() == 0) {
			return word;
		}
		Matcher m = END_OF_QUOTATION_REGEXP.matcher(word);
		return "\\Q" + m.replaceAll("\\\\E\\\\\\\\E\\\\Q") + "\\E";
	}

    /**
     * Built from the same four fields as equals. patternString is ignored, so "{v$ver}" and
     * "{v${ver}}" are equal.
     */
    public int hashCode() {
        return (beginningOfURI + endOfURI + vidPrefix + vidPostfix).hashCode();
    }

    public boolean equals(Object o) {
        if ( ! (o instanceof VersioningIRIPattern) ) {
            return false;
        }
        VersioningIRIPattern p = (VersioningIRIPattern) o;

        if ( ! beginningOfURI.equals(p.beginningOfURI)) { return false; }
        if ( ! endOfURI.equals(p.endOfURI)) { return false; }
        if ( ! vidPrefix.equals(p.vidPrefix)) { return false; }
        if ( ! vidPostfix.equals(p.vidPostfix)) { return false; }

        // seems to be equal
        return true;
    }

    /**
     * returns whether the pattern accepts the iriString as a valid iri
     * @param iriString
     */
    public boolean matches(String iriString) {
        Matcher m = this.pattern.matcher(iriString);
        return m.matches();
    }

    /**
     * returns the String pattern this object was created from
     */
    public String getPatternString() {
        return this.patternString;
    }
}
