package com.teamcenter.ss;

/**
 * The credentials were refused.
 */
public class SSOLoginFailureException extends SSOException {

    /**
     * @param message the detail message.
     */
    public SSOLoginFailureException(String message) {
        super(message);
    }
}
