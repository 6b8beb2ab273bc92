package com.teamcenter._ss.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logging for the client and service classes, written through Log4j 2.
 */
public final class OsUtil {

    private static final Logger LOG = LogManager.getLogger(OsUtil.class);

    private OsUtil() {
    }

    /**
     * @param message the message to log at debug level.
     */
    public static void debug(String message) {
        LOG.debug(message);
    }

    /**
     * @param message the message to log at info level.
     */
    public static void info(String message) {
        LOG.info(message);
    }

    /**
     * @param message the message to log at error level.
     */
    public static void error(String message) {
        LOG.error(message);
    }

    /**
     * @param message the message to log at error level, or null.
     * @param cause the exception to log with it.
     * @param code the error code.
     */
    public static void error(String message, Throwable cause, int code) {
        LOG.error("{} (code {})", message, code, cause);
    }
}
