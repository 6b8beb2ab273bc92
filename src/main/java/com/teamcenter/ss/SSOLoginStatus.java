package com.teamcenter.ss;

import java.io.Serializable;

/**
 * Outcome of an authentication.
 */
public class SSOLoginStatus implements Serializable {

    private final boolean mAuthenticated;

    /**
     * @param authenticated whether the credentials were accepted.
     */
    public SSOLoginStatus(boolean authenticated) {
        mAuthenticated = authenticated;
    }

    /**
     * @return true if the credentials were accepted.
     */
    public boolean userIsAuthenticated() {
        return mAuthenticated;
    }
}
