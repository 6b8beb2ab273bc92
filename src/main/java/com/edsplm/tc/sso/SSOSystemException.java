package com.edsplm.tc.sso;

/**
 * An unrecoverable error.
 */
public class SSOSystemException extends SSOException {

    /**
     * @param message the detail message.
     */
    public SSOSystemException(String message) {
        super(message);
    }
}
