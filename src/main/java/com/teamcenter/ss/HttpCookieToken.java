package com.teamcenter.ss;

/**
 * Token carried to the target application as an HTTP cookie.
 */
public class HttpCookieToken implements SSOToken {

    private final String mName;
    private final String mValue;
    private final String mPath;

    /**
     * @param name the cookie name.
     * @param value the cookie value.
     * @param path the cookie path.
     */
    public HttpCookieToken(String name, String value, String path) {
        mName = name;
        mValue = value;
        mPath = path;
    }

    /**
     * @return the cookie name.
     */
    public String getName() {
        return mName;
    }

    /**
     * @return the cookie value.
     */
    public String getValue() {
        return mValue;
    }

    /**
     * @return the cookie path.
     */
    public String getPath() {
        return mPath;
    }
}
