package com.edsplm.tc.sso;

/**
 * Legacy form of com.teamcenter.ss.HttpHeaderToken, with the same getters.
 */
public class HttpHeaderToken extends com.teamcenter.ss.HttpHeaderToken implements SSOToken {

    /**
     * @param name the header name.
     * @param value the header value.
     */
    public HttpHeaderToken(String name, String value) {
        super(name, value);
    }
}
