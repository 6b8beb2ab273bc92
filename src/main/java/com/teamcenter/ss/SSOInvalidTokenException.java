package com.teamcenter.ss;

/**
 * The token is unknown, already used or meant for another application or user.
 */
public class SSOInvalidTokenException extends SSOException {

    /**
     * @param message the detail message.
     */
    public SSOInvalidTokenException(String message) {
        super(message);
    }
}
