package com.edsplm.tc.sso;

/**
 * The credentials were refused.
 */
public class SSOLoginFailureException extends SSOException {

    /**
     * Creates the exception without a message.
     */
    public SSOLoginFailureException() {
        super(null);
    }
}
