package com.teamcenter._ss.client.login;

import com.teamcenter.ss.SSOException;

import java.util.Properties;

/**
 * Carries out the login that starts a new client session.
 */
public interface InitialLoginHandler {

    /**
     * Logs the user in, returning only when the login succeeded.
     *
     * @param loginURL the URL of the login agent.
     * @param config the configuration name/value pairs.
     * @throws SSOException if the login is cancelled or fails.
     */
    void login(String loginURL, Properties config) throws SSOException;
}
