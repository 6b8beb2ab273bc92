package com.edsplm.tc.sso;

/**
 * Base class of all exceptions of the legacy SSO interface.
 */
public class SSOException extends Exception {

    /**
     * @param message the detail message.
     */
    public SSOException(String message) {
        super(message);
    }
}
