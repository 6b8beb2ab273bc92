package com.teamcenter.ss;

/**
 * Token carried to the target application as an HTTP header.
 */
public class HttpHeaderToken implements SSOToken {

    private final String mName;
    private final String mValue;

    /**
     * @param name the header name.
     * @param value the header value.
     */
    public HttpHeaderToken(String name, String value) {
        mName = name;
        mValue = value;
    }

    /**
     * @return the header name.
     */
    public String getName() {
        return mName;
    }

    /**
     * @return the header value.
     */
    public String getValue() {
        return mValue;
    }
}
