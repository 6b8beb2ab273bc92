package com.teamcenter.ss;

/**
 * A configuration error, such as an unregistered application or an unloadable class.
 */
public class SSOConfigurationException extends SSOException {

    /**
     * @param message the detail message.
     */
    public SSOConfigurationException(String message) {
        super(message);
    }

    /**
     * @param cause the underlying cause.
     */
    public SSOConfigurationException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}
