package com.edsplm.tc.sso;

/**
 * The caller does not have permission for an operation.
 */
public class SSOAuthorizationException extends SSOException {

    /**
     * @param message the detail message.
     */
    public SSOAuthorizationException(String message) {
        super(message);
    }
}
