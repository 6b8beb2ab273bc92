/*
 * Implements a client session whose every remote operation is sent as an XML-RPC request to the
 * login service URL given at construction, through TccsUtil.invokeTccs. Each reply's fault, if
 * any, is logged and rethrown. Otherwise the first return parameter is checked for presence and
 * type before it is returned. The token methods and isValid contact the service on every call,
 * while getLocale keeps its first successful answer in a field and reuses it. For the token
 * overloads that take a resourceId, only applicationId is sent in the request.
 */
package com.teamcenter._ss.client.session;

import com.teamcenter._ss.client.login.TccsUtil;
import com.teamcenter._ss.util.OsUtil;
import com.teamcenter._ss.util.xml.XmlRpcRequest;
import com.teamcenter._ss.util.xml.XmlRpcResponse;
import com.teamcenter.ss.HttpCookieToken;
import com.teamcenter.ss.SSOAppToken;
import com.teamcenter.ss.SSOAuthorizationException;
import com.teamcenter.ss.SSOConfigurationException;
import com.teamcenter.ss.SSOException;
import com.teamcenter.ss.SSOSystemException;
import com.teamcenter.ss.SSOToken;
import com.teamcenter.ss.client.SSOSession;

import java.lang.reflect.Array;
import java.util.Locale;
import java.util.Vector;

public class TccsClientSession implements SSOSession {

    /**
     * Filled by getLocale on its first successful lookup; once non-null, later getLocale calls
     * return it without contacting the service.
     */
    private Locale mUserLocale = null;
    /**
     * Endpoint for every request this session makes; fixed for the life of the object.
     */
    private String mTccsLoginURL = null;

    public TccsClientSession(String tccsLoginURL) {
        mTccsLoginURL = tccsLoginURL;
    }

    /**
     * Sends isValid with an empty parameter list and returns the first return parameter unboxed
     * from Boolean; any fault in the reply is thrown as-is.
     */
    public boolean isValid() throws SSOException {
        OsUtil.debug("");
        XmlRpcResponse response = TccsUtil.invokeTccs(mTccsLoginURL, new XmlRpcRequest("isValid", new Vector()));
        if (response.getFault() != null) {
            throw response.getFault();
        }
        return (Boolean) response.getReturnParameters().elementAt(0);
    }

    @Override
    public SSOAppToken generateSSOAppToken(String applicationId) throws SSOConfigurationException,
    		SSOAuthorizationException, SSOSystemException, SSOException {

			// Passes null as resourceId, so both overloads build the same request.
			return generateSSOAppToken(applicationId, null);
			
	}
	
	@Override
    public SSOAppToken generateSSOAppToken(String applicationId,
                                           String resourceId) throws SSOConfigurationException,
                                                                     SSOAuthorizationException,
                                                                     SSOSystemException, SSOException {
        OsUtil.debug("");

        String errorMessage;
        SSOAppToken newToken = null;
        Vector params = new Vector();
        params.addElement(applicationId);

        XmlRpcRequest request = new XmlRpcRequest("generateSSOAppToken", params);
        
        XmlRpcResponse response = TccsUtil.invokeTccs(mTccsLoginURL, request);

        // The fault is rethrown unchanged after logging, so the caller sees whatever SSOException
        // subtype the service reported.
        SSOException ssoEx = (SSOException) response.getFault();
        if (ssoEx != null) {
            OsUtil.error(null, ssoEx, 0);
            throw ssoEx;
        }
        
        Vector  outParams = response.getReturnParameters();
        
        // The reply is checked in three steps (list missing or empty, first element null, wrong
        // type), and each step raises SSOSystemException, so a malformed reply always surfaces as
        // one exception type.
        if ((outParams == null) || (outParams.size() < 1)) {
        	errorMessage = "No return parameter";
        	OsUtil.error(errorMessage);
        	throw new SSOSystemException(errorMessage);        	
        }
        
        Object tokenObject = outParams.elementAt(0);
        if (tokenObject == null) {
        	errorMessage = "Null return parameter";
        	OsUtil.error(errorMessage);
        	throw new SSOSystemException(errorMessage);
        } 
        if (!(tokenObject instanceof SSOAppToken)) {
        	errorMessage = "Invalid return type: " + tokenObject.getClass().getName();
        	OsUtil.error(errorMessage);
        	throw new SSOSystemException(errorMessage);
        } 
        newToken = (SSOAppToken) outParams.elementAt(0);
        
        OsUtil.debug("Token generated.");
        return newToken;
    }

    @Override
    public SSOToken[] generateSSOTokens(String applicationId)
         throws SSOConfigurationException, SSOAuthorizationException, SSOSystemException,
                SSOException {
		return generateSSOTokens(applicationId, null);
	}

    @Override
    public SSOToken[] generateSSOTokens(String applicationId,
                                        String resourceId)
         throws SSOConfigurationException, SSOAuthorizationException, SSOSystemException,
                SSOException {
        OsUtil.debug("");

        String errorMessage;
        SSOToken[] newTokens = null;
        Object tokenObject;
        Vector params = new Vector();
        params.addElement(applicationId);

        XmlRpcRequest request = new XmlRpcRequest("generateSSOTokens", params);
        
        XmlRpcResponse response = TccsUtil.invokeTccs(mTccsLoginURL, request); 
        
        SSOException ssoEx = (SSOException) response.getFault();
        if (ssoEx != null) {
            OsUtil.error(null, ssoEx, 0);
            throw ssoEx;
        }
        
        Vector outParams = response.getReturnParameters();
        
        if ((outParams == null) || (outParams.size() < 1)) {
        	errorMessage = "No return parameter";
        	OsUtil.error(errorMessage);
        	throw new SSOSystemException(errorMessage);        	
        }
        
        tokenObject = outParams.elementAt(0);
        if (tokenObject == null) {
        	errorMessage = "Null return parameter";
        	OsUtil.error(errorMessage);
        	throw new SSOSystemException(errorMessage);
        } 
        // The element's static type is Object, so reflection is used to test for an array and read
        // its length whatever its component type.
        if (!tokenObject.getClass().isArray()) {
        	errorMessage = "Not a token array: " + tokenObject.getClass().getName();
        	OsUtil.error(errorMessage);
        	throw new SSOSystemException(errorMessage);
        } 
        if (Array.getLength(tokenObject) < 1) {
        	errorMessage = "Empty token array";
        	OsUtil.error(errorMessage);
        	throw new SSOSystemException(errorMessage);
        } 
        int nTokens = Array.getLength(tokenObject);
        // Every element is checked before the cast below; for example, a two-entry array whose
        // second entry is null fails with "Null object in token array".
        for (int i=0; i < nTokens; ++i) {
        	Object t = Array.get(tokenObject, i);
        	if (t == null) {
        		errorMessage = "Null object in token array";
        		OsUtil.error(errorMessage);
        		throw new SSOSystemException(errorMessage);
        	}
        	if (!(t instanceof SSOToken)) {
        		errorMessage = "Invalid type in token array" + t.getClass().getName();
        		OsUtil.error(errorMessage);
        		throw new SSOSystemException(errorMessage);
        	}
        }
        
        // This cast needs the array's own runtime component type to be SSOToken or a subtype, not
        // just its elements.
        newTokens = (SSOToken[])tokenObject;
        
        return newTokens;
    }
    
	@Override
    public HttpCookieToken[] getProxyAuthorizationCookie(String applicationId)
         throws SSOException {
        // Returns null without contacting the service.
        return null;
    }


    @Override
    public java.util.Locale getLocale() {

        // A failed lookup leaves the field null, so each later call retries the remote request.
        if (mUserLocale != null)
            return mUserLocale;

        OsUtil.debug("");

        // Sent empty; the 3 is only initial capacity.
        final Vector params = new Vector(3);

        java.util.Locale newLocale = null;
        XmlRpcRequest request = new XmlRpcRequest("getLocale", params);
        XmlRpcResponse response = null;
        
        // An SSOSystemException from the call is caught below, so this method never throws it and
        // returns null instead.
        try
        {
	        response = TccsUtil.invokeTccs(mTccsLoginURL, request);
	
	        SSOException ssoEx = (SSOException) response.getFault();
	        // A fault here is logged but not thrown; the method then returns null.
	        if (ssoEx == null)
	        {
	        	Vector result = response.getReturnParameters();
	
	        	if (result != null && result.size() > 0)
	        	{
	        		Object item = result.elementAt(0);
	        		// Only a Locale item is cached; any other type leaves newLocale null.
	        		if (item != null && item instanceof java.util.Locale)
	        		{
	        			mUserLocale = (java.util.Locale)item;
	        			newLocale = mUserLocale;
	        			OsUtil.info("Locale returned " + mUserLocale.toString());
	        		}
	        	}
	        }
	        else
	            OsUtil.error(null, ssoEx, 0);
        }
        catch ( SSOSystemException ex )
        {
            /**
             * Nothing for now
             */
        }
        
        return newLocale;
    }

    /**
     * Does nothing; the session remains active.
     */
    public void logout() throws SSOException
    {
    }
}
