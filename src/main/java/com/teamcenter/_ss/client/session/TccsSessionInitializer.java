package com.teamcenter._ss.client.session;

import com.teamcenter._ss.client.login.InitialLoginHandler;
import com.teamcenter._ss.util.OsUtil;
import com.teamcenter.ss.SSOConfigurationException;
import com.teamcenter.ss.SSOException;
import com.teamcenter.ss.SSOLoginFailureException;
import com.teamcenter.ss.SSOSystemException;
import com.teamcenter.ss.client.SSOLoginCancelledException;
import com.teamcenter.ss.client.SSOSession;
import com.teamcenter.ss.client.SSOSessionInitializer;

import java.net.ConnectException;
import java.util.Properties;

/**
 * <P>Class      : TccsSessionInitializer
 * <P>Description: The method for establishing a new session with TCCS.
 */
public class TccsSessionInitializer
	extends AbstractSessionInitializer
	implements SSOSessionInitializer
{
    /**
     * Servlet URL fragment
     */
    private static final String AGENT_SERVICE_FRAGMENT = "weblogin/sso_token_request";

    /**
     * Additional query string
     */
    private static final String QUERY_STRING = "?noHTML&tssv=9.1";

    /**
     * Constructor
     */
    public TccsSessionInitializer()
    {
        /**
         * Do nothing
         */
    }

    /**
     * The URL for the Tccs Login service
     */
    private String mTccsLoginURL   = null;

	/**
	 * Handed to the login handler only as defaults of a fresh Properties. Changes the handler
	 * makes to its copy never reach this object. A null value gives the handler an empty set.
	 */
	private Properties mConfig = null;

    /**
     * The default login handler class
     */
    private static final String DEFAULT_LOGIN_HANDLER
                                 = "com.teamcenter._ss.client.login.TccsLogin";

    /**
     * Tries to obtain an existing and valid SSOSession.
     *
     * @return An SSOSession object if a valid session exists, or null if no
     *   such session exists.
     *
     * @throws SSOConfigurationException If a configuration or login error
     *   occurs.
     * @throws SSOSystemException If an internal error occurs in the TCCS server.
     * @throws SSOException If any other checked exception occurs.
     */
    @Override
    public SSOSession getExistingSession()
        throws SSOConfigurationException, SSOSystemException, SSOException
    {
        /**
         * Pointer to the session
         * Null means we don't know about an existing session
         */
        TccsClientSession existingSession = null;

        /**
         * Create a session to test
         */
        TccsClientSession newSession =
			new TccsClientSession(mTccsLoginURL);

        /**
         * Test it
         */
        try
        {
            // On success the probe session itself is returned; no second session is created.
            if (newSession.isValid())
            {
                /**
                 * Great, success
                 * Tell them about it
                 */
                existingSession = newSession;
                OsUtil.info("Valid session found");
            }
            else
            {
                /**
                 * Oh, dear, it all went wrong ...
                 */
                OsUtil.info("Valid session not found");
            }
        }
        catch (SSOSystemException ex)
        {
            /**
             * Oh, dear, it all went wrong ...
             */
            OsUtil.info("Exception: " + ex.getMessage());

            // A ConnectException cause means TCCS could not be reached. It is reported as "no
            // existing session" (null) so the caller can go on to start a new one. Every other
            // system error is rethrown.
            if ( ex.getCauseEx().getClass().equals(ConnectException.class) )
            {
                /**
                 * The exception is just that
                 * Swallow it and return null
                 */
                existingSession = null;
            }
            else
            {
                /**
                 * Bad exception
                 */
                throw ex;
            }
        }

        /**
         * Return it
         * Null here means there's no valid session
         */
        return existingSession;
    }

    /**
     * Set the configuration for this implementation class.
     *
     * @param config A Properties object containing the configuration name/value pairs.
     */
    @Override
    public void setConfig(Properties config)
    {
		mConfig = config;
    }

    /**
     * Set the Secure Login URL for the session initializer to use.  The token
     * request servlet path and query string are appended to it.
     *
     * @param    loginURL (protocol)://(host):(port)/...         
     */
    @Override
    public void setLoginURL(String loginURL)
    {
        mTccsLoginURL = loginURL + (loginURL.endsWith("/") ? "" : "/") + AGENT_SERVICE_FRAGMENT + QUERY_STRING;
    }

    /**
     * Start a new Session with TCCS.
     *
     * @return An SSOSession object.
     *
     * @throws SSOLoginCancelledException If the user aborts the login process
     *   or if the InitialLoginHandler cancels the login.
     * @throws SSOLoginFailureException If the login fails.
     * @throws SSOConfigurationException If a configuration or login error
     *   occurs.
     * @throws SSOSystemException If an internal error occurs in the TCCS server.
     * @throws SSOException If any other checked exception occurs.
     */
    @Override
    public SSOSession startNewSession()
        throws SSOLoginCancelledException, 
               SSOLoginFailureException,
               SSOConfigurationException, 
               SSOSystemException, 
               SSOException
    {
        OsUtil.debug("");

        /**
         * Carry out the login.
         * If something fails, an exception will be thrown
         */
		InitialLoginHandler loginHandler = getConfiguredLoginHandler(mConfig, DEFAULT_LOGIN_HANDLER);
		OsUtil.info("login called");
		// Login must finish before the session object is built. Failures are thrown from here, so
		// a session is returned only after a login that did not throw.
		loginHandler.login(mTccsLoginURL, new Properties(mConfig));
        
        /**
         * Return the new session
         */
        TccsClientSession newSession = new TccsClientSession(mTccsLoginURL);
        return newSession;
    }
}
