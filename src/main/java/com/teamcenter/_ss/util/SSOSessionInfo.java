package com.teamcenter._ss.util;

import com.teamcenter.ss.SSOLoginInput;

import java.io.Serializable;
import java.util.Locale;

/**
 * What the SSO service returns about a session, as seen by the calling application.
 */
public class SSOSessionInfo implements Serializable {

    private final String mHandle;
    private final String mAppUserId;
    private final Locale mLocale;
    private final SSOLoginInput mCredentials;

    /**
     * @param handle the session handle.
     * @param appUserId the user's ID in the calling application.
     * @param locale the user's locale.
     * @param credentials the credentials the user logged in with.
     */
    public SSOSessionInfo(String handle, String appUserId, Locale locale, SSOLoginInput credentials) {
        mHandle = handle;
        mAppUserId = appUserId;
        mLocale = locale;
        mCredentials = credentials;
    }

    /**
     * @return the session handle.
     */
    public String getHandle() {
        return mHandle;
    }

    /**
     * @return the user's ID in the calling application.
     */
    public String getAppUserId() {
        return mAppUserId;
    }

    /**
     * @return the user's locale.
     */
    public Locale getLocale() {
        return mLocale;
    }

    /**
     * @return the credentials the user logged in with.
     */
    public SSOLoginInput getCredentials() {
        return mCredentials;
    }
}
