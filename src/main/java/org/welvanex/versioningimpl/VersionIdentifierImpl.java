package org.welvanex.versioningimpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welvanex.versioning.VersionIdentifier;

/**
 * A version identifier holding its ID string.
 */
public class VersionIdentifierImpl implements VersionIdentifier {

	/**
	 * the text before the trailing digits (group 1) and the digits (group 2)
	 */
	private static final Pattern TRAILING_NUMBER = Pattern.compile("^(.*?)(\\d+)$");

	private String id;

	public VersionIdentifierImpl(String id) {
		// A null id is refused here, so equals, hashCode and toString never see null.
		if (id == null)
			throw new IllegalArgumentException("null version id");
		this.id = id;
	}

	public String getID() {
		return id;
	}

	public String toString() {
		return id;
	}

	public boolean equals(Object o) {
		return (o instanceof VersionIdentifierImpl) && id.equals(((VersionIdentifierImpl) o).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * The version after the given one: "1" after NO_VERSION (or null), the trailing number
	 * increased by one ("1.9" gives "1.10"), or ".1" appended where there is no trailing number.
	 */
	public static VersionIdentifier nextVersionID(VersionIdentifier vi) {
		// NO_VERSION is recognised by identity, not by equals.
		if (vi == null || vi == VersionIdentifier.NO_VERSION)
			return new VersionIdentifierImpl("1");
		// Group 1 is lazy, so group 2 takes every trailing digit: "2.19" splits into "2." and
		// "19".
		Matcher m = TRAILING_NUMBER.matcher(vi.getID());
		if (!m.matches())
			return new VersionIdentifierImpl(vi.getID() + ".1");
		// BigInteger cannot overflow. Leading zeros are lost: "1.09" gives "1.10" and "007" gives
		// "8".
		return new VersionIdentifierImpl(m.group(1) + new java.math.BigInteger(m.group(2)).add(java.math.BigInteger.ONE));
	}
}
