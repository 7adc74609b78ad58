package org.welvanex.versioning;

/**
 * simple abstraction of a user name
 */
public interface UserCredentials {
    
    /**
     * VersionInformation.setUser stores this value under USER_KEY in the metadata map.
     */
    String getUserName();
    
}
