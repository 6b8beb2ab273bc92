package com.teamcenter.ss;

/**
 * Base class of all exceptions thrown by Security Services.
 */
public class SSOException extends Exception {

    /**
     * @param message the detail message.
     */
    public SSOException(String message) {
        super(message);
    }

    /**
     * @param message the detail message.
     * @param cause the underlying cause.
     */
    public SSOException(String message, Throwable cause) {
        super(message, cause);
    }
}
