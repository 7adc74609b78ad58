/*
 * Reads and writes version details in a raw metadata Map, storing each value as a String under a
 * plain key such as "user" or "creation_date". Each getter returns null when the key maps to
 * nothing and throws IllegalStateException when the stored value is not a String. Each setter
 * turns its argument into text before putting it, and the matching getter rebuilds the typed value
 * from that text. The IRI constants join VERSIONING_NS with the same key names to give a
 * namespaced form of each key.
 */
package org.welvanex.versioning;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.wsmo.common.IRI;

/**
 * Accessors for the version information entries kept in an ontology's metadata map,
 * stored under the keys declared below.
 */
public final class VersionInformation {

    public static final String VERSIONING_NS = "http://wsmo.org/ontologies/versioning#";

    /**
     * The map keys are these bare strings, not the IRI constants below; every getter and setter
     * here uses them.
     */
    public static final String USER_KEY = "user";
    public static final String DATE_KEY = "creation_date";
    public static final String COMMENT_KEY = "version_comment";
    public static final String CHANGELOG_KEY = "changelog";
    public static final String VERSIONING_PATTERN_KEY = "pattern";
    public static final String PREVIOUS_VERSION_KEY = "previous_version";
    public static final String COMMITTED_KEY = "committed";

    public static final IRI USER_IRI = new org.welvanex.versioningimpl.common.URIRefImpl(VERSIONING_NS + USER_KEY);
    public static final IRI DATE_IRI = new org.welvanex.versioningimpl.common.URIRefImpl(VERSIONING_NS + DATE_KEY);
    public static final IRI COMMENT_IRI = new org.welvanex.versioningimpl.common.URIRefImpl(VERSIONING_NS + COMMENT_KEY);
    public static final IRI CHANGELOG_IRI = new org.welvanex.versioningimpl.common.URIRefImpl(VERSIONING_NS + CHANGELOG_KEY);
    public static final IRI VERSIONING_PATTERN_IRI = new org.welvanex.versioningimpl.common.URIRefImpl(VERSIONING_NS + VERSIONING_PATTERN_KEY);
    public static final IRI PREVIOUS_VERSION_IRI = new org.welvanex.versioningimpl.common.URIRefImpl(VERSIONING_NS + PREVIOUS_VERSION_KEY);
    public static final IRI COMMITTED_IRI = new org.welvanex.versioningimpl.common.URIRefImpl(VERSIONING_NS + COMMITTED_KEY);


    /**
     * Wraps the stored name in a new SimpleUserCredentials on each call, so two calls give
     * distinct objects with the same name.
     */
    public static UserCredentials getUser(Map metadata) {
        Object o =  metadata.get(USER_KEY);
        if (o == null) return null;

        if ( ! (o instanceof String) ) {
            throw new IllegalStateException("user info in metadata not a String");
        }
        return new SimpleUserCredentials((String)o);
    }
    /**
     * Stores only the name. A null user throws NullPointerException before the map is touched.
     */
    public static void setUser(Map metadata, UserCredentials user) {
        String userName = user.getUserName();
        metadata.put(USER_KEY, userName);
    }

    public static Date getDate(Map metadata) {
        Object o =  metadata.get(DATE_KEY);
        if (o == null) return null;

        if ( ! (o instanceof String) ) {
            throw new IllegalStateException("creation date in metadata not a String");
        }
        try {
            // Parses the Date.toString() form that setDate and commit store. Text in any other
            // form raises IllegalStateException.
            DateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
            return df.parse((String)(o));
        } catch (ParseException e) {
            throw new IllegalStateException("creation date in metadata in invalid format");
        }
    }
    /**
     * Stores Date.toString(), which is rendered in the JVM default time zone and drops
     * milliseconds, so getDate returns the date only to the second.
     */
    public static void setDate(Map metadata, Date date) {
        String dateString = date.toString();
        metadata.put(DATE_KEY, dateString);
    }

    public static String getComment(Map metadata) {
        Object o =  metadata.get(COMMENT_KEY);
        if (o == null) return null;

        if ( ! (o instanceof String) ) {
            throw new IllegalStateException("comment in metadata not a String");
        }
        return (String)o;
    }
    /**
     * Stores the comment unchecked. A null comment, if the map accepts null values, reads back as
     * null, the same as a missing key.
     */
    public static void setComment(Map metadata, String comment) {
        metadata.put(COMMENT_KEY, comment);
    }

    public static String getChangeLog(Map metadata) {
        Object o =  metadata.get(CHANGELOG_KEY);
        if (o == null) return null;

        if ( ! (o instanceof String) ) {
            throw new IllegalStateException("change log not a String");
        }
        return (String)o;
    }
    public static void setChangeLog(Map metadata, String changelog) {
        metadata.put(CHANGELOG_KEY, changelog);
    }

    /**
     * Builds a new URIRefImpl from the stored text on each call.
     */
    public static IRI getPreviousVersion(Map metadata) {
        Object o =  metadata.get(PREVIOUS_VERSION_KEY);
        if (o == null) return null;

        if ( ! (o instanceof String) ) {
            throw new IllegalStateException("previous version in the map not a String");
        }
        return new org.welvanex.versioningimpl.common.URIRefImpl((String)o);
    }
    /**
     * Stores prev.toString(), so getPreviousVersion gives back the same IRI only if that text is
     * the IRI itself.
     */
    public static void setPreviousVersion(Map metadata, IRI prev) {
        String prevString = prev.toString();
        metadata.put(PREVIOUS_VERSION_KEY, prevString);
    }
}
