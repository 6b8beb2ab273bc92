package com.edsplm.tc.sso;

/**
 * A configuration or login error.
 */
public class SSOConfigurationException extends SSOException {

    /**
     * @param message the detail message.
     */
    public SSOConfigurationException(String message) {
        super(message);
    }
}
