package com.teamcenter.ss;

/**
 * The session handle is already in use.
 */
public class SSODuplicateHandleException extends SSOException {

    /**
     * @param message the detail message.
     */
    public SSODuplicateHandleException(String message) {
        super(message);
    }
}
