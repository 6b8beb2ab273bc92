package com.teamcenter._ss.service;

/**
 * Stand-in for the user directory (an LDAP server in a real installation), named by the
 * direct binding of SSOAppSession. A user authenticates when the password is not empty and
 * equals the user ID; every attribute of a user is its user ID.
 */
public class StubIdentityProvider implements IdentityProvider {

    @Override
    public boolean authenticate(String userId, String password) {
        return password != null && !password.isEmpty() && password.equals(userId);
    }

    @Override
    public String getAttribute(String userId, String name) {
        return userId;
    }
}
