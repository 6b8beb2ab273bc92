package com.teamcenter.ss.client;

import com.teamcenter.ss.SSOException;

/**
 * The user or the login handler cancelled the login.
 */
public class SSOLoginCancelledException extends SSOException {

    /**
     * @param message the detail message.
     */
    public SSOLoginCancelledException(String message) {
        super(message);
    }
}
