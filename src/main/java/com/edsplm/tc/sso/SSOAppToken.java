package com.edsplm.tc.sso;

/**
 * Legacy form of com.teamcenter.ss.SSOAppToken, with the same getters.
 */
public class SSOAppToken extends com.teamcenter.ss.SSOAppToken implements SSOToken {

    /**
     * @param appUserId the user's ID in the target application.
     * @param sessionKey the key that the target application validates.
     */
    public SSOAppToken(String appUserId, String sessionKey) {
        super(appUserId, sessionKey);
    }
}
