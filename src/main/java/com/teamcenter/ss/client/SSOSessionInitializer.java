package com.teamcenter.ss.client;

import com.teamcenter.ss.SSOException;

import java.util.Properties;

/**
 * Establishes a desktop client's SSO session.
 */
public interface SSOSessionInitializer {

    /**
     * @return the existing valid session, or null if there is none.
     * @throws SSOException if the check fails.
     */
    SSOSession getExistingSession() throws SSOException;

    /**
     * @param config the configuration name/value pairs.
     */
    void setConfig(Properties config);

    /**
     * @param loginURL the URL of the login agent.
     */
    void setLoginURL(String loginURL);

    /**
     * @return a new session after a successful login.
     * @throws SSOException if the login is cancelled or fails.
     */
    SSOSession startNewSession() throws SSOException;
}
