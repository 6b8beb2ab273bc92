package com.teamcenter.ss;

/**
 * The session handle names no valid session.
 */
public class SSOInvalidSessionException extends SSOException {

    /**
     * @param message the detail message.
     */
    public SSOInvalidSessionException(String message) {
        super(message);
    }
}
