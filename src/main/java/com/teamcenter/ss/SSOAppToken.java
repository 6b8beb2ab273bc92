package com.teamcenter.ss;

/**
 * Token that an application validates to take over the user's SSO session.
 */
public class SSOAppToken implements SSOToken {

    private final String mAppUserId;
    private final String mSSOSessionKey;

    /**
     * @param appUserId the user's ID in the target application.
     * @param ssoSessionKey the key that the target application validates.
     */
    public SSOAppToken(String appUserId, String ssoSessionKey) {
        mAppUserId = appUserId;
        mSSOSessionKey = ssoSessionKey;
    }

    /**
     * @return the user's ID in the target application.
     */
    public String getAppUserId() {
        return mAppUserId;
    }

    /**
     * @return the key that the target application validates.
     */
    public String getSSOSessionKey() {
        return mSSOSessionKey;
    }
}
