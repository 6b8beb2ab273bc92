package com.edsplm.tc.sso;

/**
 * Legacy form of com.teamcenter.ss.HttpCookieToken, with the same getters.
 */
public class HttpCookieToken extends com.teamcenter.ss.HttpCookieToken implements SSOToken {

    /**
     * @param name the cookie name.
     * @param value the cookie value.
     * @param path the cookie path.
     */
    public HttpCookieToken(String name, String value, String path) {
        super(name, value, path);
    }
}
