package com.teamcenter._ss.client.session;

import com.edsplm.tc.sso.SSOConfigurationException;
import com.edsplm.tc.sso.SSOException;
import com.edsplm.tc.sso.SSOLoginFailureException;
import com.edsplm.tc.sso.SSOSystemException;
import com.edsplm.tc.sso.app.client.SSOLoginCancelledException;
import com.edsplm.tc.sso.app.client.SSOSession;
import com.edsplm.tc.sso.app.client.SSOSessionInitializer;

import java.util.Properties;

/**
 * <P>Description: See: <code>TccsSessionInitializer</code>.
 * <P>             Adapts it to the old SSOSessionInitializer interface.
 */
public class TccsSessionInitializerLegacy
	implements 	SSOSessionInitializer
{	
    /**
     * Each legacy initializer owns a private delegate, so the config and login URL set here apply
     * to it alone.
     */
    private TccsSessionInitializer delegate = null;

	public TccsSessionInitializerLegacy()
	{
		delegate = new TccsSessionInitializer();
	}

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
         * Ask the delegate for an existing session
         */
		try
		{
			// The cast holds because the delegate returns either a TccsClientSession or null; a
			// null value passes through the cast unchanged.
			existingSession = (TccsClientSession) 
				delegate.getExistingSession();
		}
		catch (com.teamcenter.ss.SSOConfigurationException e)
		{
			// Only the message is kept; the legacy exception is built fresh, without the original
			// cause.
			throw new SSOConfigurationException(e.getMessage());
		}
		catch (com.teamcenter.ss.SSOSystemException e)
		{
			throw new SSOSystemException(e.getMessage());
		}
		catch (com.teamcenter.ss.SSOException e)
		{
			throw new SSOException(e.getMessage());
		}
		// Null is passed through so callers still read it as "no existing session". Otherwise the
		// session is wrapped to speak the legacy interface.
		return existingSession == null ? null
			: new TccsClientSessionLegacy(existingSession);
	}
	
    /**
     * Set the configuration for this implementation class.
     *
     * @param config A Properties object containing the configuration name/value pairs.
     */
    @Override
    public void setConfig ( Properties config )
    {
		delegate.setConfig(config);
    }

    /**
     * Set the Secure Login URL for the session initializer to use.
     *
     * @param    loginURL (protocol)://(host):(port)/...
     */
    @Override
    public void setLoginURL ( String loginURL )
    {
		delegate.setLoginURL(loginURL);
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
        throws SSOLoginCancelledException, SSOLoginFailureException,
				SSOConfigurationException, 
               SSOSystemException, SSOException
    {
		TccsClientSession rval = null;
		try
		{
			// The cast holds because the delegate's startNewSession always returns a new
			// TccsClientSession.
			rval = (TccsClientSession) delegate.startNewSession();
        }
		catch (com.teamcenter.ss.client.SSOLoginCancelledException e)
        {                                               
            /**                                         
             * Too bad                                  
             */                                        
     		throw new SSOLoginCancelledException(e.getMessage());
        }
		catch (com.teamcenter.ss.SSOLoginFailureException e)
        {                                               
            /**                                         
             * Too bad                                  
             */                                        
     		throw new SSOLoginFailureException();
        }
		catch (com.teamcenter.ss.SSOConfigurationException e)
		{
			// As in the catches above, each teamcenter exception becomes the legacy exception of
			// the same name carrying its message. The broader catches come after the specific
			// ones, and Exception last.
			throw new SSOConfigurationException(e.getMessage());
		}
		catch (com.teamcenter.ss.SSOSystemException e)
		{
			throw new SSOSystemException(e.getMessage());
		}
		catch (com.teamcenter.ss.SSOException e)
		{
			throw new SSOException(e.getMessage());
		}
		catch (Exception e)
		{
			// Any non-SSO exception, including runtime errors, is reported as SSOSystemException,
			// with its message appended only when present.
			String message = e.getMessage();
			if (message != null)
			{
				throw new SSOSystemException(
					"Non-SSO exception while trying to start a new SSO session: " + message);
			}
			else
			{
				throw new SSOSystemException
					("Non-SSO exception while trying to start a new SSO session");
			}			
		}
		// Guard so a null session is never wrapped and returned.
		if (rval == null)
		{
			throw new SSOSystemException(
				"Unable to start a new SSO session; cause unknown.");
		}
        // The wrapper converts tokens and exceptions to the legacy types on every call.
        return new TccsClientSessionLegacy(rval);
    }

}
