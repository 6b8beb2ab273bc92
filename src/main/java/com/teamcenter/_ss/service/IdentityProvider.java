package com.teamcenter._ss.service;

/**
 * The user directory behind the identity service.
 */
public interface IdentityProvider {

    /**
     * @param userId the user to check.
     * @param password the password presented.
     * @return true if the password is the user's.
     */
    boolean authenticate(String userId, String password);

    /**
     * @param userId the user.
     * @param name the attribute name.
     * @return the value of the user's attribute.
     */
    String getAttribute(String userId, String name);
}
