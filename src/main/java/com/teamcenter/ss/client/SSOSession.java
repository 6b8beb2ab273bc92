package com.teamcenter.ss.client;

import com.teamcenter.ss.HttpCookieToken;
import com.teamcenter.ss.SSOAppToken;
import com.teamcenter.ss.SSOException;
import com.teamcenter.ss.SSOToken;

import java.util.Locale;

/**
 * A desktop client's SSO session, from which it obtains tokens for applications.
 */
public interface SSOSession {

    /**
     * @param applicationId the target application.
     * @return a token for the target application.
     * @throws SSOException if no token can be generated.
     */
    SSOAppToken generateSSOAppToken(String applicationId) throws SSOException;

    /**
     * @param applicationId the target application.
     * @param resourceId the resource the token is for, or null.
     * @return a token for the target application.
     * @throws SSOException if no token can be generated.
     */
    SSOAppToken generateSSOAppToken(String applicationId, String resourceId) throws SSOException;

    /**
     * @param applicationId the target application.
     * @return the tokens for the target application.
     * @throws SSOException if no tokens can be generated.
     */
    SSOToken[] generateSSOTokens(String applicationId) throws SSOException;

    /**
     * @param applicationId the target application.
     * @param resourceId the resource the tokens are for, or null.
     * @return the tokens for the target application.
     * @throws SSOException if no tokens can be generated.
     */
    SSOToken[] generateSSOTokens(String applicationId, String resourceId) throws SSOException;

    /**
     * @param applicationId the target application.
     * @return the proxy authorization cookies, or null.
     * @throws SSOException if the cookies cannot be obtained.
     */
    HttpCookieToken[] getProxyAuthorizationCookie(String applicationId) throws SSOException;

    /**
     * @return the user's locale, or null if unknown.
     */
    Locale getLocale();
}
