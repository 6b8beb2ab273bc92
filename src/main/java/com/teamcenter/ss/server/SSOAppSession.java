package com.teamcenter.ss.server;

import com.teamcenter._ss.util.SSOSessionInfo;
import com.teamcenter._ss.util.xml.SSOTypeFactory;
import com.teamcenter.ss.SSOAppToken;
import com.teamcenter.ss.SSOAuthorizationException;
import com.teamcenter.ss.SSOConfigurationException;
import com.teamcenter.ss.SSODuplicateHandleException;
import com.teamcenter.ss.SSOException;
import com.teamcenter.ss.SSOInvalidSessionException;
import com.teamcenter.ss.SSOInvalidTokenException;
import com.teamcenter.ss.SSOLoginInput;
import com.teamcenter.ss.SSOLoginStatus;
import com.teamcenter.ss.SSOStringHashtable;
import com.teamcenter.ss.SSOSystemException;
import com.teamcenter.ss.SSOToken;

import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcLocalTransportFactory;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.RequestProcessorFactoryFactory;
import org.apache.xmlrpc.server.XmlRpcServer;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;

/**
 User application interface to Security Services for a specific user.

 An SSOAppSession instance is used by an application to authenticate a user
 and request tokens for work it performs on that user's behalf.

 The session is identified either by an SSO session handle or by an
 application handle that is mapped to the user's SSO session handle.
 Mappings of application handles to session handles are shared by all
 instances in this JVM.

 Once an application user has an SSO session handle, it is the responsibility of
 the application to keep this handle secure and within the server side of the
 application, and never expose it to the user.  Likewise, this class is for
 execution within the application server.

 The getLoginInput(), getAppUserId() and getLocale() calls give access to
 information about how the user logged in.
 */

public final class SSOAppSession
{
    /**
     * Name of the XML-RPC request handler on the SSO service.
     */
    public static final String IDENTITY_XMLRPC_REQUEST_HANDLER =
            "IdentityXMLRPCHandler";

    XmlRpcClient client;

    //
    // Cached session data is considered valid for one minute.
    //
    private final long CACHE_CYCLE_IN_SECONDS = 60;
    private final long ONE_THOUSAND_MILLISECONDS = 1000;

    private final long CACHE_CYCLE_IN_MILLISECONDS = ( CACHE_CYCLE_IN_SECONDS
            * ONE_THOUSAND_MILLISECONDS );

    static private final boolean WILL_BIND = true;
    static private final boolean WILL_NOT_BIND = false;

    static private final int HANDLE_TYPE_UNKNOWN = 0;

    static private final int HANDLE_TYPE_UNMAPPED = 1;

    static private final int HANDLE_TYPE_MAPPED = 2;

    /**
     * Maps the combination of application ID and application handle to session handle.
     * Shared by all instances, so access is synchronized.
     */
    private static Hashtable<String, String> handleMap = new Hashtable<String, String>();

    /**
     * ID of the application that the session is allocated to.
     */
    private String mappId = null;

    /**
     * Handle of the SSO session used in calls to the SSO service.
     */
    private String msessionHandle = null;

    /**
     * Application handle of the session, which may be mapped to the
     * SSO session handle.
     */
    private String mappHandle = null;

    /**
     * Type of handle (unknown, unmapped or mapped) which backs the SSOAppSession object.
     */
    private int mhandleType = HANDLE_TYPE_UNMAPPED;

    private Logger log = null;

    /*
     *  Member data is only valid if this is true
     */
    private boolean freshCache = false;

    /**
     * Timestamp the last call to refresh the cached data.
     */
    private long mTimeMilliseconds = 0;

    /**
     * Cached locale for the user about which this session was created. Only valid if
     * cache is fresh.
     */
    private Locale mlocale = null;

    /**
     * Cached application user ID of the user of this session.
     */
    private String mappUserId = null;

    /**
     * Cached credentials with which the user signed into the system.
     */
    private SSOLoginInput mcredentials = null;

    /**
     * Returns whether the user session cached value is still valid.
     * @return boolean true if user session cache should be considered valid.
     */
    private boolean validCache() {
        long nowTimeMilliseconds = System.currentTimeMillis();
        return ! ( ( mTimeMilliseconds + CACHE_CYCLE_IN_MILLISECONDS ) <= nowTimeMilliseconds );
    }

    /**
     * Constructor.
     *
     * @param appId Identity of the application. It is the case sensitive name of the
     * application as specified in its Application Registry property.
     * @param appHandle Handle of a session already established with the application
     * that this instance is designed to map onto.
     * @param ssoServiceURL An URL to connect to the SSO Login Service running in a
     * servlet engine. For example, http://hostname:port/sso/SSOLoginService
     * @throws IllegalArgumentException if the URL or the application ID is missing.
     */
    public SSOAppSession( String appId, String appHandle,
            URL ssoServiceURL ) {
        this( appId, appHandle, ssoServiceURL, null );
    }

    /**
     * Constructor
     *
     * @param appId Identity of the application. It is the case sensitive name of the
     * application as specified in its Application Registry property.
     * @param appHandle Handle of a session already established with the application
     * that this instance is designed to map onto.
     * @param ssoServiceURL An URL to connect to the SSO Login Service running in a
     * servlet engine. For example, http://hostname:port/sso/SSOLoginService
     * @param ssoTokens initial set of tokens; not used.
     * @throws IllegalArgumentException if the URL or the application ID is missing.
     */
    public SSOAppSession( String appId, String appHandle,
            URL ssoServiceURL, SSOToken[] ssoTokens ) {
        if ( ssoServiceURL == null ) {
            throw new IllegalArgumentException( "Null URL. Cannot initialize. " );
        }

        String ssoURL = ssoServiceURL.getProtocol() + "://" + ssoServiceURL.getHost();
        if ( ssoServiceURL.getPort() != -1 ) {
            ssoURL = ssoURL.concat( ":" + ssoServiceURL.getPort() );
        }
        ssoURL = ssoURL.concat( ssoServiceURL.getFile() );

        initialize( appId, appHandle, ssoURL, ssoTokens );
    }

    /**
     * Constructor.
     *
     * @param appId Identity of the application. It is the case sensitive name of the
     * application as specified in its Application Registry property.
     * @param appHandle Handle of a session already established with the application
     * that this instance is designed to map onto.
     * @param ssoServiceURL An URL to connect to the SSO Login Service running in a
     * servlet engine. For example,
     * "http://hostname:port/sso/SSOLoginService"
     * @throws IllegalArgumentException if the URL or the application ID is missing.
     */
    public SSOAppSession( String appId, String appHandle, String ssoServiceURL ) {
        this( appId, appHandle, ssoServiceURL, null );
    }

    /**
     * Constructor.
     *
     * @param appId Identity of the application. It is the case sensitive name of the
     * application as specified in its Application Registry property.
     * @param appHandle Handle of a session already established with the application
     * that this instance is designed to map onto.
     * @param ssoServiceURL An URL to connect to the SSO Login Service running in a
     * servlet engine. For example,
     * "http://hostname:port/sso/SSOLoginService"
     * @param ssoTokens initial set of tokens; not used.
     * @throws IllegalArgumentException if the URL or the application ID is missing.
     */
    public SSOAppSession( String appId, String appHandle,
            String ssoServiceURL, SSOToken[] ssoTokens ) {
        if ( ssoServiceURL == null ) {
            throw new IllegalArgumentException( "Null URL. Cannot initialize. " );
        }
        initialize( appId, appHandle, ssoServiceURL, ssoTokens );
    }

    /**
     * Initializes a new session.
     * The set of tokens passed in is not used.
     * @param appId Identity of the application. It is the case sensitive name of the
     * application as specified in its Application Registry property.
     * @param appHandle Handle of a session already established with the application
     * that this instance is designed to map onto.
     * @param ssoServiceURL An URL to connect to the SSO Login Service running in a
     * servlet engine. For example,
     * "http://hostname:port/sso/SSOLoginService"
     * @param ssoTokens initial set of tokens; not used.
     * @throws IllegalArgumentException if the application ID is null or empty or the URL is malformed.
     */
    private synchronized void initialize( String appId, String appHandle,
            String ssoServiceURL, SSOToken[] ssoTokens ) {
        /*
         * The arg ssoTokens is not being used.
         */
        this.log = LogManager.getLogger();
        this.log.traceEntry();

        if ( appId == null || appId.isEmpty() ) {
            throw new IllegalArgumentException( "Application ID is null or empty. " );
        }
        this.mappId = appId;

        if ( appHandle == null || appHandle.isEmpty() ) {
            this.msessionHandle = null;
            this.mappHandle = null;
            this.mhandleType = this.HANDLE_TYPE_UNMAPPED;
        }
        else {
            this.mappHandle = appHandle;
            String appSessionHandle = getMapping( this.mappId, this.mappHandle );
            if ( appSessionHandle == null ) {
                /*
                 * No known mapping, so the handle presented is used as the session handle.
                 */
                this.msessionHandle = appHandle;
                this.mhandleType = this.HANDLE_TYPE_UNKNOWN;
            }
            else {
                /*
                 * The application handle is mapped, so use the session handle it maps to.
                 */
                this.msessionHandle = appSessionHandle;
                this.mhandleType = this.HANDLE_TYPE_MAPPED;
            }
        }

        if ( ! ssoServiceURL.endsWith( "/" ) ) {
            ssoServiceURL = ssoServiceURL + "/";
        }
        String apachexmlrpcServiceURL = ssoServiceURL + "apache_xmlrpc/";
        this.log.info( "Creating new SSO App Session." +
                "  Handle type = " + this.mhandleType +
                " appId " + this.mappId +
                " ssoServiceURL " + apachexmlrpcServiceURL
                );

        this.client = new XmlRpcClient();
        this.client.setTypeFactory( new SSOTypeFactory( this.client ) );
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setEnabledForExtensions( true );
        config.setEnabledForExceptions( true );

        if ( apachexmlrpcServiceURL.startsWith( "tcssodirect:" ) ) {
            config.setXmlRpcServer( bindDirect() );
            this.client.setTransportFactory(
                    new XmlRpcLocalTransportFactory( this.client ) );
        }
        else {
            try {
                config.setServerURL( new URL( apachexmlrpcServiceURL ) );
            }
            catch ( MalformedURLException e ) {
                throw new IllegalArgumentException( "Null URL. Cannot initialize. " );
            }
        }
        this.client.setConfig( config );
    }

    /**
     * Returns a session handle.  If the session handle is not set then one is generated.  If an instance with an application handle
     * was created, it will have the application handle as the session handle.
     *
     * @return String A String containing the session handle.
     * @throws SSOConfigurationException
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOException base class for all thrown exceptions
     */
    public synchronized String getSessionHandle()
    throws SSOConfigurationException, SSOSystemException, SSOException {

        if ( this.msessionHandle == null || this.msessionHandle.isEmpty() )
        {
            HashMap<String, Object> output = invoke( "makeUniqueHandle",
                    new Object[] { this.mappId, this.msessionHandle }, WILL_NOT_BIND );
            if ( output == null ) {
                throw new SSOSystemException( "Communication failure with SSO Service." );
            }
            this.msessionHandle = (String)output.get( "sessionHandle" );
        }
        return this.msessionHandle;
    }

    /**
     * Returns the application user ID of this session.
     *
     * @return String the application user ID of this session.
     * @throws SSOInvalidSessionException the caller does not have a valid session
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOException base class for all thrown exceptions
     */
    public String getAppUserId()
    throws SSOInvalidSessionException, SSOSystemException, SSOException {
        refreshSessionInfo();
        return this.mappUserId;
    }

    /**
     * Returns the Locale of this session.
     *
     * @return Locale the Locale of this session.
     * @throws SSOInvalidSessionException the caller does not have a valid session
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOException base class for all thrown exceptions
     */
    public Locale getLocale()
    throws SSOInvalidSessionException, SSOSystemException, SSOException {
        refreshSessionInfo();
        return this.mlocale;
    }

    /**
     * Returns a copy of the LoginInput (credentials) that were provided at login time.
     *
     * @return SSOLoginInput containing the input data. If the service is configured to
     * exclude the password from the session, the password is masked.
     * @throws SSOInvalidSessionException the caller does not have a valid session
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOException base class for all thrown exceptions
     */
    public SSOLoginInput getLoginInput()
    throws SSOInvalidSessionException, SSOSystemException, SSOException {
        refreshSessionInfo();

        if ( this.mcredentials.get("Password")
                .equals( "********" ) ) {
            this.log.warn( "TcSS is configured to exclude password from Session" );
        }
        return (SSOLoginInput)this.mcredentials.clone();
    }

    /**
     * Validates an application token for this session.
     *
     * @param    userName - this is your ID for the user.
     * @param    sessionKey - this is the ssoToken data from SSOAppToken object.
     * @throws SSOInvalidTokenException the SSOToken/SSOAppToken is invalid
     * @throws SSODuplicateHandleException
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOConfigurationException
     * @throws SSOException base class for all thrown exceptions
     */
    public synchronized void validateAppToken( String userName, String sessionKey )
    throws SSOInvalidTokenException, SSODuplicateHandleException,
    SSOSystemException, SSOConfigurationException, SSOException  {
        if (userName == null || userName.isEmpty() ) {
            throw new IllegalArgumentException( "Null or empty userId. " );
        }
        if ( sessionKey == null || sessionKey.isEmpty() ) {
            throw new IllegalArgumentException( "Null or empty session key. " );
        }

        String serviceName = "validateAppToken";
        Object[] serviceArgs = { this.mappId, this.msessionHandle, userName, sessionKey };
        HashMap<String, Object> output = invoke( serviceName, serviceArgs, WILL_BIND );
        if ( output != null && output.size() > 0 ) {
            throw new SSOSystemException( "Unexpected return parameter from SSO Service validateAppToken. " );
        }
    }

    /**
     * Provide credentials to be authenticated.
     *
     * @param    credentials - the user input corresponding to the type of login
     *          desired.  Must not be null.
     *
     * @return    SSOLoginStatus status of the login.
     * @throws SSODuplicateHandleException
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOConfigurationException
     * @throws SSOException base class for all thrown exceptions
     */
    public synchronized SSOLoginStatus authenticate( SSOLoginInput credentials )
    throws SSODuplicateHandleException, SSOSystemException, SSOConfigurationException,
    SSOException  {
        if ( credentials == null ) {
            throw new IllegalArgumentException( "Null credentials. " );
        }

        // Save current handle type to possibly restore it if unsuccessful
        int saveHandleType = this.mhandleType;

        String serviceName = "authenticate";
        Object[] serviceArgs = { this.mappId, this.msessionHandle, credentials };
        HashMap<String, Object> output = invoke(serviceName, serviceArgs, WILL_BIND );
        if ( output == null ) {
            throw new SSOSystemException( "Communication failure with SSO Service: empty response in authenticate." );
        }

        SSOLoginStatus status = (SSOLoginStatus)output.get( "SSOLoginStatus" );
        if ( ! status.userIsAuthenticated() ) {
            clearCache();
            this.mhandleType = saveHandleType;
        }

        return status;
    }

    /**
     * Provide credentials to re-authenticate the user of this session.
     *
     * @param    credentials - the user input corresponding to the type of login
     *          desired.  Must not be null.
     *
     * @return    SSOLoginStatus status of the login.
     * @throws SSOInvalidSessionException the caller does not have a valid session
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOException base class for all thrown exceptions
     */
    public synchronized SSOLoginStatus reauthenticate( SSOLoginInput credentials )
    throws SSOInvalidSessionException, SSOSystemException, SSOException  {
        /*
         * In this case we need a session handle.
         * Must have called getSessionHandle or have called
         * authenticate already.
         */
        if ( freshCache == false && ( this.msessionHandle == null || this.msessionHandle.isEmpty() ) )
        {
            throw new IllegalStateException( "The user must first be authenticated for " +
                    "this session through a call to 'authenticate' or 'validateAppToken'. " );
        }

        if ( credentials == null ) {
            throw new IllegalArgumentException( "Null credentials. " );
        }

        String serviceName = "reauthenticate";
        Object[] serviceArgs = { this.mappId, this.msessionHandle, credentials };
        HashMap<String, Object> output = null;
        try {
            output = invoke(serviceName, serviceArgs, WILL_NOT_BIND );
        }
        catch ( SSOConfigurationException e ) {
            throw new IllegalStateException( "The user must first be authenticated for " +
                    "this session through a call to 'authenticate' or 'validateAppToken'. " );
        }
        if ( output == null ) {
            throw new SSOSystemException( "Communication failure with SSO Service: empty response in reauthenticate." );
        }
        return (SSOLoginStatus)output
        .get( "SSOLoginStatus" );
    }

    /**
     * Invalidate the SSO session with the security services and
     * remove the handle mapping of this session.
     *
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOException base class for all thrown exceptions
     */
    public synchronized void logout()
    throws SSOSystemException, SSOException  {
        /*
         * In this case we need a session handle.
         * Must have called getSessionHandle or have called
         * authenticate already.
         */
        if ( this.freshCache == false && ( this.msessionHandle == null || this.msessionHandle.isEmpty() ) )
        {
            throw new IllegalStateException( "The user must first be authenticated for " +
                    "this session through a call to 'authenticate' or 'validateAppToken'. " );
        }

        String serviceName = "appLogout";
        Object[] serviceArgs = { this.mappId, this.msessionHandle };
        HashMap<String, Object> output = null;
        try {
            output = invoke( serviceName, serviceArgs, WILL_NOT_BIND );
            if ( output != null && ! output.isEmpty() ) {
                throw new SSOSystemException( "Unexpected return parameter from SSO Service." );
            }
        }
        catch ( SSOInvalidSessionException e ) {
            /*
             * The session is already invalid, so the logout is complete.
             */
        }
        catch ( SSOConfigurationException e ) {
            throw new IllegalStateException( "The user must first be authenticated for " +
                    "this session through a call to 'authenticate' or 'validateAppToken'. " );
        }

        /*
         * Explicitly remove the mapping so that an old handle is not used again.
         */
        removeMapping();
        clearCache();
    }

    /**
     * Set the session handle.
     * It has to be unique.
     *
     * @param  newsessionHandle - the new handle
     * @throws SSODuplicateHandleException
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOConfigurationException
     * @throws SSOException base class for all thrown exceptions
     */
    public synchronized void resetSessionHandle( String newsessionHandle )
    throws SSODuplicateHandleException, SSOSystemException, SSOConfigurationException,
    SSOException  {
        if ( isMapped( this.mappId, newsessionHandle ) == true ) {
            throw new SSODuplicateHandleException( "Session handle is not unique." );
        }

        if ( this.msessionHandle == null || this.msessionHandle.isEmpty() ) {
            /*
             * No session handle yet, so only the local handle is set.
             */
            this.msessionHandle = newsessionHandle;
            changeAppHandle( this.msessionHandle );
            return;
        }

        String serviceName = "resetSessionHandle";
        Object[] serviceArgs = { this.mappId, this.msessionHandle, newsessionHandle };
        HashMap<String, Object> output = null;
        try {
            output = invoke( serviceName, serviceArgs, WILL_NOT_BIND );
        }
        catch ( SSOInvalidSessionException e ) {
            /*
             * The session is no longer valid; just take over the new handle locally.
             */
            clearCache();
            this.msessionHandle = newsessionHandle;
            changeAppHandle( this.msessionHandle );
            return;
        }

        if ( output == null ) {
            throw new SSOSystemException( "Communication failure with SSO Service." );
        }
        this.msessionHandle = (String)output.get( "sessionHandle" );
        changeAppHandle( newsessionHandle );
        if ( this.mappHandle != null &&
                ! this.mappHandle.equals( this.msessionHandle ) ) {
            this.mhandleType = this.HANDLE_TYPE_MAPPED;
            putMapping();
        }
    }

    /**
     * Get user attributes.
     *
     * @param    attrNames - a list of attribute names. Null or empty names are skipped.
     *
     * @return    SSOStringHashtable A mapping of attribute name and attribute value.  If
     *          the attribute list is null an empty table is returned.
     * @throws SSOInvalidSessionException the caller does not have a valid session
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOException base class for all thrown exceptions
     */
    public synchronized SSOStringHashtable getUserAttributes( String[] attrNames )
    throws SSOInvalidSessionException, SSOSystemException, SSOException  {
        /*
         * In this case we need a session handle.
         * Must have called getSessionHandle or have called
         * authenticate already.
         */
        if ( this.freshCache == false && ( this.msessionHandle == null || this.msessionHandle.isEmpty() ) )
        {
            throw new IllegalStateException( "The user must first be authenticated for " +
                    "this session through a call to 'authenticate' or 'validateAppToken'. " );
        }

        if ( attrNames == null ) {
            return new SSOStringHashtable();
        }

        /*
         * Null and empty entries are not sent to the service.
         */
        Vector<Object> vec = new Vector<Object>(0);
        for (int j = 0; j < attrNames.length; j ++) {
            if (attrNames[j] != null && attrNames[j].length() > 0)
                vec.addElement(attrNames[j]);
        }
        String[] stringNames = new String[vec.size()];
        vec.copyInto(stringNames);

        String serviceName = "getUserAttributes";
        Object[] serviceArgs = { this.mappId, this.msessionHandle, stringNames };
        HashMap<String, Object> output = null;
        try {
            output = invoke( serviceName, serviceArgs, WILL_NOT_BIND );
        }
        catch ( SSOConfigurationException sce ) {
            throw new IllegalStateException( "The user must first be authenticated for " +
                    "this session through a call to 'authenticate' or 'validateAppToken'. " );
        }

        if ( output == null ) {
            throw new SSOSystemException( "Communication failure with SSO Service." );
        }

        return (SSOStringHashtable)output.get( "userAttributes" );
    }

    /**
     * Get application information.
     *
     * @param    attrName - the key name of the attribute desired.
     *
     * @return    SSOStringHashtable either empty or with return values
     * @throws SSOInvalidSessionException the caller does not have a valid session
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOException base class for all thrown exceptions
     */
    public synchronized SSOStringHashtable getAppInfo( String attrName )
    throws SSOInvalidSessionException, SSOSystemException, SSOException  {
        /*
         * In this case we need a session handle.
         * Must have called getSessionHandle or have called
         * authenticate already.
         */
        if ( this.freshCache == false && ( this.msessionHandle == null || this.msessionHandle.isEmpty() ) )
        {
            throw new IllegalStateException( "The user must first be authenticated for " +
                    "this session through a call to 'authenticate' or 'validateAppToken'. " );
        }

        if ( attrName == null || attrName.isEmpty() ) {
            return new SSOStringHashtable();
        }

        String serviceName = "getAppInfo";
        Object[] serviceArgs = { this.mappId, this.msessionHandle, attrName };
        HashMap<String, Object> output = invoke( serviceName, serviceArgs, WILL_NOT_BIND );
        if ( output == null ) {
            throw new SSOSystemException( "Communication failure with SSO Service." );
        }

        return (SSOStringHashtable)output.get( "appUrl" );
    }

    /**
     * Generate tokens.
     *
     * @param    targetAppName - the appName to which you want to target the token.
     *
     * @return    SSOToken tokens for the target receiver.
     * @throws SSOInvalidSessionException the caller does not have a valid session
     * @throws SSOAuthorizationException the caller does not have permission for an operation
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOConfigurationException
     * @throws SSOException base class for all thrown exceptions
     */
    public synchronized SSOToken[] generateSSOTokens( final String targetAppName )
    throws SSOInvalidSessionException, SSOAuthorizationException, SSOSystemException,
    SSOConfigurationException, SSOException  {
this.log.info( "Start " + targetAppName );
        return generateSSOTokens( targetAppName, null );
    }

    private SSOToken[] generateTokens( String serviceName, Object[] serviceArgs )
    throws SSOSystemException, SSOException
    {
this.log.info( "Invoke request" );
        HashMap<String, Object> output = invoke( serviceName,
                serviceArgs, WILL_NOT_BIND );
this.log.info( "Back from invoke request" );
        if ( output == null ) {
            throw new SSOSystemException( "Communication failure with SSO Service." );
        }
        Object[] objArr = (Object []) output.get( "tokens" );
        SSOToken[] ssoArr = new SSOToken [objArr.length];
        for (int i = 0; i < objArr.length; i ++) {
            ssoArr[i] = (SSOToken) objArr[i];
        }

        return ssoArr;
    }

    /**
     * Generate tokens, trusted ones if trust information is given.
     *
     * @param    targetAppName - the appName to which you want to target the token.
     * @param    trustInfo - trust information.  If null, ordinary tokens are generated.
     *
     * @return    SSOToken tokens for the target receiver.
     *
     * @throws SSOInvalidSessionException the caller does not have a valid session
     * @throws SSOAuthorizationException the caller does not have permission for an operation
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOConfigurationException
     * @throws SSOException base class for all thrown exceptions
     */
    public synchronized SSOToken[] generateSSOTokens( final String targetAppName, final String trustInfo )
    throws SSOInvalidSessionException, SSOAuthorizationException, SSOSystemException,
    SSOConfigurationException, SSOException  {
this.log.info( "Start " + targetAppName + " " + trustInfo );
        if ( this.freshCache == false && ( this.msessionHandle == null || this.msessionHandle.isEmpty() ) )
        {
            throw new IllegalStateException( "The user must first be authenticated for " +
                    "this session through a call to 'authenticate' or 'validateAppToken'. " );
        }
        if ( targetAppName == null || targetAppName.isEmpty() ) {
            throw new IllegalArgumentException( "Null or empty targetAppId. " );
        }

        String serviceName = null;
        Object[] serviceArgs = null;

        if ( trustInfo != null ) {
            serviceName = "generateTrustedTokens";
            serviceArgs = new Object[] {  this.mappId, this.msessionHandle, targetAppName, trustInfo };
        }
        else {
            serviceName = "generateTokens";
            serviceArgs = new Object[] {  this.mappId, this.msessionHandle, targetAppName };
        }
        return generateTokens( serviceName, serviceArgs );
    }

    /**
     * Generate tokens asynchronously.
     *
     * @param    targetAppName - the appName to which you want to target the token.
     * @param    trustInfo - trust information.  If null, ordinary tokens are generated.
     *
     * @return    SSOToken tokens for the target receiver.
     * @throws SSOInvalidSessionException the caller does not have a valid session
     * @throws SSOAuthorizationException the caller does not have permission for an operation
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOConfigurationException
     * @throws SSOException base class for all thrown exceptions
     */
    public synchronized SSOToken[] generateAsyncSSOTokens( final String targetAppName,
            final String trustInfo )
    throws SSOInvalidSessionException, SSOAuthorizationException, SSOSystemException,
    SSOConfigurationException, SSOException  {
this.log.info( "Start " + targetAppName + " " + trustInfo );
        if ( this.freshCache == false && ( this.msessionHandle == null || this.msessionHandle.isEmpty() ) ) {
            throw new IllegalStateException( "The user must first be authenticated for " +
                    "this session through a call to 'authenticate' or 'validateAppToken'. " );
        }
        if ( targetAppName == null || targetAppName.isEmpty() ) {
            throw new IllegalArgumentException( "Null or empty targetAppId. " );
        }

        String serviceName = null;
        Object[] serviceArgs = null;

        if ( trustInfo != null ) {
            serviceName = "generateAsyncTrustedTokens";
            serviceArgs = new Object[] {  this.mappId,
                this.msessionHandle, targetAppName, trustInfo };
        }
        else {
            serviceName = "generateTokens";
            serviceArgs = new Object[] {  this.mappId,
                this.msessionHandle, targetAppName };
        }
        return generateTokens( serviceName, serviceArgs );
    }

    /**
     * Generate trusted tokens asynchronously.
     *
     * @param    targetAppName - the appName to which you want to target the token.
     * @param    trustOption - trust option passed to the service.
     *
     * @return    SSOToken tokens for the target receiver.
     * @throws SSOInvalidSessionException the caller does not have a valid session
     * @throws SSOAuthorizationException the caller does not have permission for an operation
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOConfigurationException
     * @throws SSOException base class for all thrown exceptions
     */
    public synchronized SSOToken[] generateAsyncSSOTokens( final String targetAppName,
            final int trustOption )
    throws SSOInvalidSessionException, SSOAuthorizationException, SSOSystemException,
    SSOConfigurationException, SSOException  {
this.log.info( "Start " + targetAppName + " " + trustOption );
        if ( this.freshCache == false && ( this.msessionHandle == null || this.msessionHandle.isEmpty() ) ) {
            throw new IllegalStateException( "The user must first be authenticated for " +
                    "this session through a call to 'authenticate' or 'validateAppToken'. " );
        }
        if ( targetAppName == null || targetAppName.isEmpty() ) {
            throw new IllegalArgumentException( "Null or empty targetAppId. " );
        }

        String serviceName = null;
        Object[] serviceArgs = null;

        serviceName = "generateAsyncTrustedTokens";
        serviceArgs = new Object[] {  this.mappId,
                this.msessionHandle, targetAppName, new Integer( trustOption ) };

        return generateTokens( serviceName, serviceArgs );
    }

    /**
     * Generate AppToken (singular).
     *
     * @param    targetAppName - the appName to which you want to target the token.
     *
     * @return    SSOAppToken token for the target receiver.
     * @throws SSOInvalidSessionException the caller does not have a valid session
     * @throws SSOAuthorizationException the caller does not have permission for an operation
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOConfigurationException
     * @throws SSOException base class for all thrown exceptions
     */
    public SSOAppToken generateSSOAppToken( final String targetAppName )
    throws SSOInvalidSessionException, SSOAuthorizationException, SSOSystemException,
    SSOConfigurationException, SSOException  {
this.log.info( "Start " + targetAppName );
        return (SSOAppToken)generateSSOTokens( targetAppName, null )[0];
    }

    /**
     * Generate AppToken, a trusted one if trust information is given.
     *
     * @param    targetAppName - the appName to which you want to target the token.
     * @param    trustInfo - trust information.  If null, an ordinary token is generated.
     *
     * @return    SSOAppToken token for the target receiver.
     * @throws SSOInvalidSessionException the caller does not have a valid session
     * @throws SSOAuthorizationException the caller does not have permission for an operation
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOConfigurationException
     * @throws SSOException base class for all thrown exceptions
     */
    public SSOAppToken generateSSOAppToken( final String targetAppName, final String trustInfo )
    throws SSOInvalidSessionException, SSOAuthorizationException, SSOSystemException,
    SSOConfigurationException, SSOException  {
this.log.info( "Start " + targetAppName + " " + trustInfo );
        return (SSOAppToken)generateSSOTokens( targetAppName, trustInfo )[0];
    }

    /**
     * Generate AppTokens asynchronously.
     *
     * @param    targetAppName - the appName to which you want to target the token.
     * @param    trustInfo - trust information.  If null, an ordinary token is generated.
     *
     * @return    SSOAppToken token for the target receiver.
     * @throws SSOInvalidSessionException the caller does not have a valid session
     * @throws SSOAuthorizationException the caller does not have permission for an operation
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOConfigurationException
     * @throws SSOException base class for all thrown exceptions
     */
    public SSOAppToken generateAsyncSSOAppToken( final String targetAppName, final String trustInfo )
    throws SSOInvalidSessionException, SSOAuthorizationException, SSOSystemException,
    SSOConfigurationException, SSOException  {
this.log.info( "Start " + targetAppName + " " + trustInfo );
        return (SSOAppToken)generateAsyncSSOTokens( targetAppName, trustInfo )[0];
    }

    /**
     * Generate an AppToken asynchronously.
     *
     * @param    targetAppName - the appName to which you want to target the token.
     * @param    trustOption - trust option passed to the service.
     *
     * @return    SSOAppToken token for the target receiver.
     * @throws SSOInvalidSessionException the caller does not have a valid session
     * @throws SSOAuthorizationException the caller does not have permission for an operation
     * @throws SSOSystemException unrecoverable exception
     * @throws SSOConfigurationException
     * @throws SSOException base class for all thrown exceptions
     */
    public SSOAppToken generateAsyncSSOAppToken( final String targetAppName, final int trustOption )
    throws SSOInvalidSessionException, SSOAuthorizationException, SSOSystemException,
    SSOConfigurationException, SSOException  {
this.log.info( "Start " + targetAppName + " " + trustOption );
        return (SSOAppToken)generateAsyncSSOTokens( targetAppName, trustOption )[0];
    }

    private String getMapping( String appId, String appHandle )
    {
        synchronized ( this.handleMap ) {
            return this.handleMap.get( appId + appHandle );
        }
    }

    private boolean isMapped( String appId, String appHandle ){
        if ( appHandle == null || appHandle.length() < 1 ) {
            return false;
        }
        synchronized ( this.handleMap ) {
            return this.handleMap.get( appId + appHandle ) != null;
        }
    }

    private synchronized void putMapping(){
        if ( this.mappHandle != null && this.mhandleType == this.HANDLE_TYPE_MAPPED ) {
            synchronized ( this.handleMap ) {
                this.handleMap.put( this.mappId + this.mappHandle, this.msessionHandle );
            }
        }
    }

    private synchronized void removeMapping(){
        if ( this.mappHandle != null && this.mhandleType == this.HANDLE_TYPE_MAPPED ) {
            synchronized ( this.handleMap ) {
                this.handleMap.remove( this.mappId + this.mappHandle );
            }
        }
    }

    /*
     *  Replaces the application handle, dropping the mapping of the old one.
     */
    private void changeAppHandle( String appHandle ) {
        removeMapping();

        /*
         * Without a handle the session is unmapped.
         */
        if ( appHandle == null || appHandle.length() < 1 ) {
            this.mappHandle = null;
            this.mhandleType = HANDLE_TYPE_UNMAPPED;
        }
        else {
            /*
             * The handle type is decided on the next cache update.
             */
            this.mappHandle = appHandle;
            this.mhandleType = HANDLE_TYPE_UNKNOWN;
        }
    }

    /**
     * Stores the session information returned by the service and updates the handle mapping.
     */
    private void updateCache( SSOSessionInfo sessionInfo, boolean bindFlag )
    {
        this.msessionHandle = sessionInfo.getHandle();

        this.mlocale = sessionInfo.getLocale();
        this.mcredentials = sessionInfo.getCredentials();
        this.mappUserId = sessionInfo.getAppUserId();
        this.mTimeMilliseconds = System.currentTimeMillis();
        this.freshCache = true;

        /*
         * Now we update the handle information.
         */
        if ( this.mhandleType == this.HANDLE_TYPE_UNKNOWN ) {
                /*
                 * We had no application handle, so only the session handle is used.
                 */
                if ( this.mappHandle == null ) {
                    this.mhandleType = HANDLE_TYPE_UNMAPPED;
                }
                /*
                 * We had an application handle. It is mapped only when binding and
                 * when it differs from the session handle.
                 */
                else if ( bindFlag == WILL_BIND &&
                        ! this.mappHandle.equals( this.msessionHandle ) )
                {
                    this.mhandleType = HANDLE_TYPE_MAPPED;
                } else {
                    this.mhandleType = HANDLE_TYPE_UNMAPPED;
                }
        }
        putMapping();
    }

    private void clearCache() {
        this.freshCache = false;
        this.mlocale = null;
        this.mcredentials = null;
        this.mappUserId = null;
        this.mTimeMilliseconds = 0;
        /*
         * Fall back to the application handle as the session handle.
         */
        this.msessionHandle = this.mappHandle;
    }

    /**
     * Refreshes the cached session information from the service when the cache has expired.
     */
    private synchronized void refreshSessionInfo()
    throws SSOInvalidSessionException, SSOSystemException, SSOException  {
        if (validCache())
            return;

        /*
         * Without a session handle there is no session to query.
         */
        if ( this.msessionHandle == null || this.msessionHandle.isEmpty() ) {
            throw new IllegalStateException( "The user must first be authenticated for " +
                    "this session through a call to 'authenticate' or 'validateAppToken'. " );
        }

        /*
         * The session info is consumed by invoke(), which updates the cache.
         */
        String serviceName = "getSessionInfo";
        Object[] serviceArgs = { this.mappId, this.msessionHandle };
        HashMap<String, Object> output = null;
        try {
            output = invoke( serviceName, serviceArgs, WILL_NOT_BIND );
        }
        catch ( SSOConfigurationException sce ) {
            throw new IllegalStateException( "The user must first be authenticated for " +
                    "this session through a call to 'authenticate' or 'validateAppToken'. " );
        }

        if ( output != null && ! output.isEmpty() ) {
            throw new SSOSystemException( "Unexpected return parameter from SSO Service." );
        }
    }

    /**
     * Calls a method of the SSO service.
     * If the result contains session info, it is used to update the cache
     * and removed from the result.
     */
    private synchronized HashMap<String, Object> invoke( String serviceMethod,
            Object[] serviceArgs, boolean bindFlag )
    throws SSOSystemException, SSOException
    {
        Object target = null;
        try {
            target = this.client.execute(
                    this.IDENTITY_XMLRPC_REQUEST_HANDLER + "." + serviceMethod, serviceArgs );
        }
        catch ( XmlRpcException e )
        {
            /*
             * Faults thrown by the service arrive as the cause of the exception.
             */
            Throwable t = e.getCause();
            if ( t != null ) {
                throwFault( t );
            }
this.log.error( "Communication failure with SSO Service: " + e.getLocalizedMessage() );
            throw new SSOSystemException( e );
        }

        if ( target == null ) {
            throw new SSOSystemException( "Communication failure with SSO Service." );
        }

        HashMap<String, Object> output = null;
        if ( target instanceof java.util.Hashtable ) {
            /*
             * A map may arrive at the client side as a Hashtable.
             */
            Hashtable hashtable = (Hashtable)target;
            output = new HashMap<String, Object>();
            Set<Map.Entry> entrySet = hashtable.entrySet();
            for ( Map.Entry me : entrySet ) {
                ((Map)output).put( me.getKey(), me.getValue() );
            }
        }
        else if ( target instanceof HashMap ) {
            output = (HashMap<String, Object>)target;
        }

        /*
         * The call succeeded, now we can store session information.
         */
        if ( output != null && output.containsKey( "SSOSessionInfo" ) ) {
            updateCache( (SSOSessionInfo)output.get( "SSOSessionInfo" ), bindFlag );

            /*
             * The session info is not passed on to callers.
             */
            output.remove( "SSOSessionInfo" );
        }

        return output;
    }

    /**
     * Rethrows a fault from the service as the matching SSO exception.
     */
    private void throwFault( Throwable t )
    throws SSOException
    {
        Class cl = t.getClass();

        if ( cl.equals( SSOSystemException.class ) ) {
            throw new SSOSystemException( t );
        }
        if ( cl.equals( SSOAuthorizationException.class ) ) {
            throw new SSOAuthorizationException( t.getMessage() );
        }
        if ( cl.equals( SSOConfigurationException.class ) ) {
            throw new SSOConfigurationException( t );
        }
        if ( cl.equals( SSOInvalidTokenException.class ) ) {
            throw new SSOInvalidTokenException( t.getMessage() );
        }
        if ( cl.equals( SSOInvalidSessionException.class ) ) {
            throw new SSOInvalidSessionException( t.getMessage() );
        }
        if ( cl.equals( SSODuplicateHandleException.class ) ) {
            throw new SSODuplicateHandleException( t.getMessage() );
        }
        throw new SSOException( "Unknown SSO exception. ",  t );
    }

    /**
     * Configures a direct, in-process binding to the identity service for the SSOAppSession.
     * @return an 'XmlRpcServer' object used to service client requests in-process.
     */
    private XmlRpcServer bindDirect() {
        Properties contextProps = new Properties();
        contextProps.put("identityProvider",
        "com.teamcenter._ss.service.StubIdentityProvider");
        contextProps.put("tcsso.applicationRegistry_ApplicationID_1",
                "TCEngineering");
        contextProps.put("tcsso.applicationRegistry_ApplicationID_2",
                "TCSSOLoginService");
        contextProps.put("tcsso.applicationRegistry_ApplicationID_3",
                "TCEnterprise");
        contextProps.put("tcsso.applicationRegistry_ApplicationID_4",
                "Teamcenter1");
        contextProps.put("tcsso.applicationRegistry_ApplicationID_5",
                "TCRequirements");
        contextProps.put("identityServicePassword", "*eOb");
        contextProps.put("LDAPConfiguration_LDAPPrimary_1", "Y");
        contextProps.put("LDAPConfiguration_LDAPHost_1",
        "ldap-host.example");
        contextProps.put("LDAPConfiguration_LDAPPortNo_1", "389");
        contextProps.put("LDAPConfiguration_QueryDN_1",
        "cn=Manager,dc=sample,dc=example");
        contextProps.put("LDAPConfiguration_QueryDNPassword_1", "QUERY_DN_PASSWORD_PLACEHOLDER");
        contextProps.put("LDAPConfiguration_SecurityAuthenticationLevel_1",
        "Simple");
        contextProps.put("LDAPConfiguration_ReferralHopLimit_1", "5");
        contextProps.put("LDAPConfiguration_ReferralsEnabled_1", "false");
        contextProps.put("LDAPConfiguration_ReferralAuthentication_1",
        "Anonymous");
        contextProps.put("LDAPConfiguration_BaseDN_1",
        "ou=people,dc=sample,dc=example");
        contextProps.put("LDAPConfiguration_UserObjectClass_1", "inetorgperson");
        contextProps.put("LDAPConfiguration_UserAttribute_1", "uid");
        contextProps
                .put("LDAPConfiguration_AuthenticationRequired_1", "true");
        contextProps.put("tcsso.applicationRegistry_RootURL_1",
                "change_me_engineering_RootURL");
        contextProps.put("tcsso.applicationRegistry_AppUserNameAttr_1",
                "TCEngineeringUserName");
        contextProps.put("tcsso.applicationRegistry_RootURL_2",
                "change_me_ssologinservice_RootURL");
        contextProps.put("tcsso.applicationRegistry_AppUserNameAttr_2",
                "TCSSOLoginServiceUserName");
        contextProps.put("tcsso.applicationRegistry_Trusted_2", "true");
        contextProps.put("tcsso.applicationRegistry_RootURL_3",
                "change_me_enterprise_RootURL");
        contextProps.put("tcsso.applicationRegistry_AppUserNameAttr_3",
                "TCEnterpriseUserName");
        contextProps.put("tcsso.applicationRegistry_RootURL_4",
                "change_me_enterprise_RootURL");
        contextProps.put("tcsso.applicationRegistry_AppUserNameAttr_4",
                "uid");
        contextProps.put("tcsso.applicationRegistry_RootURL_5",
                "change_me_enterprise_RootURL");
        contextProps.put("tcsso.applicationRegistry_AppUserNameAttr_5",
                "uid");

        Object virtualHandler = null;
        RequestProcessorFactoryFactory pff = null;
        try {
        Class propertiesClass = contextProps.getClass();
        Class identityXMLRPCHandlerClass = Class.forName( "com.teamcenter._ss.service.xmlrpc.IdentityXMLRPCHandler" );
        Class[] csArgs = new Class [ 1 ];
        csArgs[0] = propertiesClass;
        Constructor cs = identityXMLRPCHandlerClass.getConstructor( csArgs );
        Object[] arglist = new Object[ 1 ];
        arglist[ 0 ] = contextProps;
        virtualHandler = cs.newInstance( arglist );

        Class identityXMLRPCHandlerProcessorFactoryFactoryClass = Class.forName( "com.teamcenter._ss.service.xmlrpc.IdentityXMLRPCHandlerProcessorFactoryFactory" );
        csArgs = new Class [1];
        csArgs[0] = virtualHandler.getClass();
        cs = identityXMLRPCHandlerProcessorFactoryFactoryClass.getConstructor( csArgs );
        arglist = new Object [1];
        arglist[0] = virtualHandler;
        pff = ( RequestProcessorFactoryFactory ) cs.newInstance( arglist );
        }
        catch ( ClassNotFoundException ce ) {
            throw new IllegalArgumentException("Cannot create direct binding: Class not found: " + ce.getMessage() );
        }
        catch ( Exception e ) {
            throw new IllegalArgumentException("Cannot create direct binding: " +
                    e.getMessage() );
        }

        PropertyHandlerMapping phm = new PropertyHandlerMapping();
        phm.setRequestProcessorFactoryFactory( pff );
        try {
            phm.addHandler( IDENTITY_XMLRPC_REQUEST_HANDLER, virtualHandler.getClass() );
        }
        catch ( org.apache.xmlrpc.XmlRpcException e1 ) {
            e1.printStackTrace();
        }
        // set up the in-process server with the handler mapping
        XmlRpcServerConfigImpl serverConfig = new XmlRpcServerConfigImpl();
        serverConfig.setEnabledForExtensions( true );
        serverConfig.setEnabledForExceptions( true );
        XmlRpcServer lXmlRpcServer = new XmlRpcServer();
        lXmlRpcServer.setTypeFactory( new SSOTypeFactory( lXmlRpcServer ) );
        lXmlRpcServer.setHandlerMapping( phm );
        lXmlRpcServer.setConfig( serverConfig );
        return lXmlRpcServer;
    }
}
