package com.edsplm.tc.sso.app.client;

import com.edsplm.tc.sso.SSOAppToken;
import com.edsplm.tc.sso.SSOException;
import com.edsplm.tc.sso.SSOToken;

import java.util.Locale;

/**
 * A desktop client's SSO session, legacy interface.
 */
public interface SSOSession {

    /**
     * @return true if the session is still valid.
     * @throws SSOException if the check fails.
     */
    boolean isValid() throws SSOException;

    /**
     * @param applicationId the target application.
     * @return the tokens for the target application.
     * @throws SSOException if no tokens can be generated.
     */
    SSOToken[] generateSSOTokens(String applicationId) throws SSOException;

    /**
     * @param applicationId the target application.
     * @return a token for the target application.
     * @throws SSOException if no token can be generated.
     */
    SSOAppToken generateSSOAppToken(String applicationId) throws SSOException;

    /**
     * @return the user's locale, or null if unknown.
     */
    Locale getLocale();
}
