/*
 * Holds a user name fixed at construction and returns it unchanged from getUserName.
 */
package org.welvanex.versioning;

public class SimpleUserCredentials implements UserCredentials {
    
    private String username;
    
    public SimpleUserCredentials(String user) {
        this.username=user;
    }
    
   
    public String getUserName() {
        return this.username;
    }
}
