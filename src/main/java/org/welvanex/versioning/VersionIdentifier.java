package org.welvanex.versioning;

/**
 * Encapsulates the VersionIdentifier - a character string that identifies the given version.
 */
public interface VersionIdentifier {

    /**
     * this constant denotes that it is not a versioned location
     */
    public static VersionIdentifier NO_VERSION=new VersionIdentifier() {
        // Callers test for this constant by reference, so another identifier with an empty ID is
        // not treated as equivalent.
        public String getID() {
            return "";
        }
        
        public String toString() {
            return "";
        }
    };
    
    public String getID();

}
