/*
 * Adapts the newer session class to the older SSOSession interface by forwarding each call to a
 * wrapped TccsClientSession. Exceptions from the newer packages are rethrown as the older types
 * with the same names, carrying only the message. Any other exception becomes an older
 * SSOSystemException. Returned tokens are rebuilt as older token objects, field by field.
 */
package com.teamcenter._ss.client.session;

import java.lang.reflect.Array;
import java.util.Locale;

/**
 * Provides support for the old SSOSession interface.
 */
public class TccsClientSessionLegacy implements com.edsplm.tc.sso.app.client.SSOSession
{
	/**
	 * Target of every call; the constructor stores it without checking for null.
	 */
	private TccsClientSession delegate = null;

	public TccsClientSessionLegacy(TccsClientSession d)
	{
		delegate = d;
	}
	
	/**
	 * Any newer-package SSOException, whatever its subtype, is mapped to the older base
	 * SSOException.
	 */
	public boolean isValid() throws com.edsplm.tc.sso.SSOException  
	{
		try
		{
			return delegate.isValid();
		}
		catch (com.teamcenter.ss.SSOException e)
		{
			throw new com.edsplm.tc.sso.SSOException(e.getMessage());
		}
	}

	@Override
	public com.edsplm.tc.sso.SSOToken[] generateSSOTokens(String applicationId) 
		throws com.edsplm.tc.sso.SSOConfigurationException, 
		com.edsplm.tc.sso.SSOAuthorizationException, 
		com.edsplm.tc.sso.SSOSystemException, 
		com.edsplm.tc.sso.SSOException
	{
		com.teamcenter.ss.SSOToken[] newTokens = null;
		com.edsplm.tc.sso.SSOToken[] rval = null;
		// Catch clauses are tried in the listed order and the first matching type wins, so each
		// newer exception maps to the older class of the same name.
		try
		{
			newTokens =  delegate.generateSSOTokens(applicationId);
		}
		catch (com.teamcenter.ss.SSOConfigurationException e)
		{
			throw new com.edsplm.tc.sso.SSOConfigurationException(e.getMessage());
		}
		catch (com.teamcenter.ss.SSOAuthorizationException e)
		{
			throw new com.edsplm.tc.sso.SSOAuthorizationException(e.getMessage());
		}
		catch (com.teamcenter.ss.SSOSystemException e)
		{
			throw new com.edsplm.tc.sso.SSOSystemException(e.getMessage());
		}
		catch (com.teamcenter.ss.SSOException e)
		{
			throw new com.edsplm.tc.sso.SSOException(e.getMessage());
		}
		catch (Exception e)
		{
			// Covers unchecked failures from the delegate; the original message is appended only
			// when it is non-null.
			String message = e.getMessage();
			if (message != null)
			{
				throw new com.edsplm.tc.sso.SSOSystemException(
					"Non-SSO exception while trying to generate SSO tokens: " + message);
			}
			else
			{
				throw new com.edsplm.tc.sso.SSOSystemException
					("Non-SSO exception while trying to generate SSO tokens");
			}			
		}
		if (newTokens == null)
		{
			throw new com.edsplm.tc.sso.SSOSystemException(
				"Token generation failure; cause unknown.");
		}
		int l = newTokens.length;
		// Builds an older-type array of the same length; entries are filled only for the token
		// classes matched below.
		rval = (com.edsplm.tc.sso.SSOToken[])Array.newInstance(
			com.edsplm.tc.sso.SSOToken.class, l);
		for (int i = 0; i < l; ++i)
		{
			// Matching uses exact class equality, so a subclass or any other token type is skipped
			// and its slot stays null; for example, three tokens with one unmatched class give an
			// array with one null entry.
			if (newTokens[i].getClass().equals(com.teamcenter.ss.SSOAppToken.class))
			{			
				com.teamcenter.ss.SSOAppToken appNewToken = 
					(com.teamcenter.ss.SSOAppToken)newTokens[i];
				rval[i] = new com.edsplm.tc.sso.SSOAppToken(appNewToken.getAppUserId(), 
					appNewToken.getSSOSessionKey());
			}
			else if (newTokens[i].getClass().equals(com.teamcenter.ss.HttpCookieToken.class))
			{
				com.teamcenter.ss.HttpCookieToken appNewToken = 
					(com.teamcenter.ss.HttpCookieToken)newTokens[i];
				rval[i] = new com.edsplm.tc.sso.HttpCookieToken(appNewToken.getName(), 
					appNewToken.getValue(), appNewToken.getPath());
			}
			else if (newTokens[i].getClass().equals(com.teamcenter.ss.HttpHeaderToken.class))
			{
				com.teamcenter.ss.HttpHeaderToken appNewToken = 
					(com.teamcenter.ss.HttpHeaderToken)newTokens[i];
				rval[i] = new com.edsplm.tc.sso.HttpHeaderToken(appNewToken.getName(), 
					appNewToken.getValue());
			}
		}
		return rval;
	}

	@Override
	public com.edsplm.tc.sso.SSOAppToken generateSSOAppToken (String applicationId) 
		throws com.edsplm.tc.sso.SSOConfigurationException, 
		com.edsplm.tc.sso.SSOAuthorizationException, com.edsplm.tc.sso.SSOSystemException, 
		com.edsplm.tc.sso.SSOException
	{
		com.teamcenter.ss.SSOAppToken newToken = null;
		try
		{
			newToken = delegate.generateSSOAppToken(applicationId);
		}
		catch (com.teamcenter.ss.SSOConfigurationException e)
		{
			throw new com.edsplm.tc.sso.SSOConfigurationException(e.getMessage());
		}
		catch (com.teamcenter.ss.SSOAuthorizationException e)
		{
			throw new com.edsplm.tc.sso.SSOAuthorizationException(e.getMessage());
		}
		catch (com.teamcenter.ss.SSOSystemException e)
		{
			throw new com.edsplm.tc.sso.SSOSystemException(e.getMessage());
		}
		catch (com.teamcenter.ss.SSOException e)
		{
			throw new com.edsplm.tc.sso.SSOException(e.getMessage());
		}
		catch (Exception e)
		{
			String message = e.getMessage();
			if (message != null)
			{
				throw new com.edsplm.tc.sso.SSOSystemException(
					"Non-SSO exception while trying to generate an SSO token: " + message);
			}
			else
			{
				throw new com.edsplm.tc.sso.SSOSystemException
					("Non-SSO exception while trying to generate an SSO token");
			}			
		}
		if (newToken == null)
		{
			throw new com.edsplm.tc.sso.SSOSystemException(
				"Token generation failure; cause unknown.");
		}
		// The older token is rebuilt from the user id and session key only.
		return new com.edsplm.tc.sso.SSOAppToken(newToken.getAppUserId(), 
			newToken.getSSOSessionKey());
	}
	
	@Override
	public Locale getLocale()
	{
		// Passed straight through; the delegate's getLocale declares no checked exceptions and
		// returns null when no locale is known.
		return delegate.getLocale();
	}
}
