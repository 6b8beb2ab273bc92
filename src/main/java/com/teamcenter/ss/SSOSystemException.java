package com.teamcenter.ss;

/**
 * An unrecoverable error, such as a failure to reach a service.
 */
public class SSOSystemException extends SSOException {

    /**
     * @param message the detail message.
     */
    public SSOSystemException(String message) {
        super(message);
    }

    /**
     * @param cause the underlying cause, returned by getCauseEx.
     */
    public SSOSystemException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }

    /**
     * @return the wrapped cause, or null if there is none.
     */
    public Throwable getCauseEx() {
        return getCause();
    }
}
