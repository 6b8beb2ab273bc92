package com.teamcenter._ss.client.session;

import com.teamcenter._ss.client.login.InitialLoginHandler;
import com.teamcenter.ss.SSOConfigurationException;

import java.util.Properties;

/**
 * Common part of the session initializers: the choice of login handler.
 */
public abstract class AbstractSessionInitializer {

    /**
     * Name of the configuration property that names the login handler class.
     */
    private static final String LOGIN_HANDLER_PROPERTY = "InitialLoginHandler";

    /**
     * Creates the login handler that the configuration names, or else the default one.
     *
     * @param config the configuration, or null.
     * @param defaultClassName the handler class used when the configuration names none.
     * @return a new login handler.
     * @throws SSOConfigurationException if the class cannot be loaded or created.
     */
    protected InitialLoginHandler getConfiguredLoginHandler(Properties config, String defaultClassName)
        throws SSOConfigurationException {
        String className = config == null ? defaultClassName
            : config.getProperty(LOGIN_HANDLER_PROPERTY, defaultClassName);
        try {
            return (InitialLoginHandler) Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new SSOConfigurationException("Cannot create login handler " + className + ": " + e);
        }
    }
}
