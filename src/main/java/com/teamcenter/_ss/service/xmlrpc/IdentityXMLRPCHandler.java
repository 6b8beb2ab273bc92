/*
 * Runs the identity service that SSOAppSession calls over XML-RPC. authenticate checks credentials
 * with the IdentityProvider and files a Session under a handle in the static SESSIONS map.
 * generateTokens files a one-time Token in the static TOKENS map under a random key, and
 * validateAppToken consumes it. Every call first checks that the calling application is in the
 * registry read from the properties. Both maps are shared by all handlers in the JVM, so a session
 * started through one handler can be used through another.
 */
package com.teamcenter._ss.service.xmlrpc;

import com.teamcenter._ss.service.IdentityProvider;
import com.teamcenter._ss.util.SSOSessionInfo;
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
import com.teamcenter.ss.SSOToken;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The identity service: keeps the users' SSO sessions, authenticates them through the
 * configured IdentityProvider and generates and validates their application tokens. Every
 * public method is an XML-RPC call of SSOAppSession and returns a map of named results.
 */
public class IdentityXMLRPCHandler {

    /**
     * Registry keys are this prefix plus a field and "_N", where N is the application's index in
     * mAppIndex.
     */
    private static final String REGISTRY = "tcsso.applicationRegistry_";

    /**
     * Sessions by handle, shared by every handler in this JVM.
     */
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();

    /**
     * Tokens not yet validated, by session key, shared by every handler in this JVM.
     */
    private static final Map<String, Token> TOKENS = new ConcurrentHashMap<>();

    private final Properties mProps;

    /**
     * Registry index N of each application ID.
     */
    private final Map<String, Integer> mAppIndex = new HashMap<>();

    /**
     * Created once, by reflection, from the "identityProvider" property, and used for every
     * password check and attribute lookup.
     */
    private final IdentityProvider mProvider;

    /**
     * @param props the application registry and the "identityProvider" class name.
     * @throws ReflectiveOperationException if the identity provider cannot be created.
     */
    public IdentityXMLRPCHandler(Properties props) throws ReflectiveOperationException {
        mProps = props;
        // Indices are read from 1 upward and stop at the first gap: with ApplicationID_1 and
        // ApplicationID_2 set but ApplicationID_3 missing, an ApplicationID_4 is never registered.
        // An ID that appears twice keeps the later index.
        for (int n = 1; props.getProperty(REGISTRY + "ApplicationID_" + n) != null; n++) {
            mAppIndex.put(props.getProperty(REGISTRY + "ApplicationID_" + n), n);
        }
        mProvider = (IdentityProvider) Class.forName(props.getProperty("identityProvider"))
            .getConstructor().newInstance();
    }

    /**
     * Authenticates a user and, on success, starts a session under the given or a new handle.
     */
    public HashMap<String, Object> authenticate(String appId, String handle, SSOLoginInput credentials)
        throws SSOException {
        // Only checks that the caller is registered, throwing SSOConfigurationException if not;
        // the value itself is not used.
        appValue(appId, "ApplicationID");
        String userId = credentials.get("UserId");
        boolean ok = mProvider.authenticate(userId, credentials.get("Password"));
        // The login status is always returned, but SSOSessionInfo is added only when the provider
        // accepts the password.
        HashMap<String, Object> out = result("SSOLoginStatus", new SSOLoginStatus(ok));
        if (ok) {
            String tag = credentials.get("Locale");
            Session session = new Session(userId, credentials,
                tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag));
            synchronized (SESSIONS) {
                // A null or empty handle gets a fresh random UUID; any other handle is used as
                // given.
                session.handle = handle == null || handle.isEmpty() ? newHandle() : handle;
                // Done inside the same lock as resetSessionHandle, so a handle that is being moved
                // is not taken at the same moment.
                if (SESSIONS.putIfAbsent(session.handle, session) != null) {
                    throw new SSODuplicateHandleException("Session handle " + handle + " is in use.");
                }
            }
            out.put("SSOSessionInfo", info(appId, session));
        }
        return out;
    }

    /**
     * Checks new credentials of the session's user and keeps them on success.
     */
    public HashMap<String, Object> reauthenticate(String appId, String handle, SSOLoginInput credentials)
        throws SSOException {
        Session session = session(appId, handle);
        String userId = credentials.get("UserId");
        // Only the user who owns the session can reauthenticate, so this call cannot switch the
        // session to another user.
        boolean ok = session.userId.equals(userId)
            && mProvider.authenticate(userId, credentials.get("Password"));
        HashMap<String, Object> out = result("SSOLoginStatus", new SSOLoginStatus(ok));
        if (ok) {
            // Only the stored credentials change; the handle, user and locale stay the same.
            session.credentials = credentials;
            out.put("SSOSessionInfo", info(appId, session));
        }
        return out;
    }

    /**
     * Validates, once, a token generated for the calling application.
     */
    public HashMap<String, Object> validateAppToken(String appId, String handle, String userName,
        String sessionKey) throws SSOException {
        appValue(appId, "ApplicationID");
        // The token is removed before it is checked, so a key can be presented only once, even
        // when the check fails.
        Token token = TOKENS.remove(sessionKey);
        // The token must have been generated for this calling application and for exactly this
        // application user ID.
        if (token == null || !token.target.equals(appId) || !token.appUserId.equals(userName)) {
            throw new SSOInvalidTokenException("Invalid token for " + userName + " in " + appId + ".");
        }
        return result("SSOSessionInfo", info(appId, token.session));
    }

    /**
     * Returns a handle that no session has.
     */
    public HashMap<String, Object> makeUniqueHandle(String appId, String handle) throws SSOException {
        appValue(appId, "ApplicationID");
        // The UUID is not stored, so a later authenticate with it still goes through the duplicate
        // check.
        return result("sessionHandle", newHandle());
    }

    /**
     * Returns the session's information.
     */
    public HashMap<String, Object> getSessionInfo(String appId, String handle) throws SSOException {
        return result("SSOSessionInfo", info(appId, session(appId, handle)));
    }

    /**
     * Moves the session to a new handle.
     */
    public HashMap<String, Object> resetSessionHandle(String appId, String handle, String newHandle)
        throws SSOException {
        Session session = session(appId, handle);
        synchronized (SESSIONS) {
            // The new handle is added before the old one is removed, so the session stays
            // reachable the whole time. If newHandle equals handle, putIfAbsent finds the session
            // itself and the call throws.
            if (SESSIONS.putIfAbsent(newHandle, session) != null) {
                throw new SSODuplicateHandleException("Session handle " + newHandle + " is in use.");
            }
            SESSIONS.remove(handle);
            // Updated so that later SSOSessionInfo reports the new handle.
            session.handle = newHandle;
        }
        return result("sessionHandle", newHandle);
    }

    /**
     * Returns the named attributes of the session's user.
     */
    public HashMap<String, Object> getUserAttributes(String appId, String handle, Object[] names)
        throws SSOException {
        Session session = session(appId, handle);
        SSOStringHashtable attributes = new SSOStringHashtable();
        for (Object name : names) {
            // Names arrive from XML-RPC as an Object array and are cast to String. A repeated name
            // keeps one entry.
            attributes.put((String) name, mProvider.getAttribute(session.userId, (String) name));
        }
        return result("userAttributes", attributes);
    }

    /**
     * Returns each registered application's value of a registry field, such as RootURL.
     */
    public HashMap<String, Object> getAppInfo(String appId, String handle, String attrName)
        throws SSOException {
        // Called only to check the application and the session; the result is not used.
        session(appId, handle);
        SSOStringHashtable values = new SSOStringHashtable();
        for (String app : mAppIndex.keySet()) {
            String value = appValue(app, attrName);
            // Applications that have no value for the field are left out of the table.
            if (value != null) {
                values.put(app, value);
            }
        }
        return result("appUrl", values);
    }

    /**
     * Generates an application token of the session's user for the target application.
     */
    public HashMap<String, Object> generateTokens(String appId, String handle, String target)
        throws SSOException {
        Session session = session(appId, handle);
        // The target's AppUserNameAttr names the provider attribute that holds the user's ID in
        // the target. An unregistered target throws before any token is stored.
        String appUserId = mProvider.getAttribute(session.userId, appValue(target, "AppUserNameAttr"));
        String key = UUID.randomUUID().toString();
        // The token stays pending until it is validated or its session logs out.
        TOKENS.put(key, new Token(session, target, appUserId));
        // SSOTypeFactory writes this array as a serialized Java object, so the caller receives
        // real SSOToken instances.
        return result("tokens", new SSOToken[] { new SSOAppToken(appUserId, key) });
    }

    /**
     * As generateTokens, for a trusted calling application only.
     */
    public HashMap<String, Object> generateTrustedTokens(String appId, String handle, String target,
        String trustInfo) throws SSOException {
        // Trust is checked on the calling application, not the target, and only the exact string
        // "true" passes.
        if (!"true".equals(appValue(appId, "Trusted"))) {
            throw new SSOAuthorizationException("Application " + appId + " is not trusted.");
        }
        return generateTokens(appId, handle, target);
    }

    /**
     * As generateTrustedTokens.
     */
    public HashMap<String, Object> generateAsyncTrustedTokens(String appId, String handle, String target,
        String trustInfo) throws SSOException {
        return generateTrustedTokens(appId, handle, target, trustInfo);
    }

    /**
     * As generateTrustedTokens.
     */
    public HashMap<String, Object> generateAsyncTrustedTokens(String appId, String handle, String target,
        Integer trustOption) throws SSOException {
        return generateTrustedTokens(appId, handle, target, null);
    }

    /**
     * Ends the session and drops its tokens.
     */
    public HashMap<String, Object> appLogout(String appId, String handle) throws SSOException {
        Session session = session(appId, handle);
        SESSIONS.remove(handle);
        // Pending tokens are matched to the session by identity, so none of them can be validated
        // after logout.
        TOKENS.values().removeIf(token -> token.session == session);
        return new HashMap<>();
    }

    /**
     * Looks up the application's registry index N and reads REGISTRY + field + "_" + N. For
     * example, an application at index 2 with RootURL reads "tcsso.applicationRegistry_RootURL_2".
     * Returns null if that field is not set.
     */
    private String appValue(String appId, String field) throws SSOConfigurationException {
        Integer n = mAppIndex.get(appId);
        if (n == null) {
            throw new SSOConfigurationException("Application " + appId + " is not registered.");
        }
        return mProps.getProperty(REGISTRY + field + "_" + n);
    }

    private Session session(String appId, String handle) throws SSOException {
        appValue(appId, "ApplicationID");
        // A null handle is treated as an unknown session, because ConcurrentHashMap does not
        // accept null keys.
        Session session = handle == null ? null : SESSIONS.get(handle);
        if (session == null) {
            throw new SSOInvalidSessionException("No session with handle " + handle + ".");
        }
        return session;
    }

    /**
     * The app user ID is worked out for the calling application, so the same session can show
     * different IDs to different applications.
     */
    private SSOSessionInfo info(String appId, Session session) throws SSOConfigurationException {
        return new SSOSessionInfo(session.handle,
            mProvider.getAttribute(session.userId, appValue(appId, "AppUserNameAttr")),
            session.locale, session.credentials);
    }

    private static String newHandle() {
        return UUID.randomUUID().toString();
    }

    private static HashMap<String, Object> result(String name, Object value) {
        HashMap<String, Object> out = new HashMap<>();
        out.put(name, value);
        return out;
    }

    /**
     * handle changes on resetSessionHandle and credentials change on reauthenticate; userId and
     * locale are fixed for the session's life.
     */
    private static final class Session {
        private String handle;
        private final String userId;
        private SSOLoginInput credentials;
        private final Locale locale;

        private Session(String userId, SSOLoginInput credentials, Locale locale) {
            this.userId = userId;
            this.credentials = credentials;
            this.locale = locale;
        }
    }

    /**
     * Keeps a reference to its Session so that appLogout can find and drop it.
     */
    private record Token(Session session, String target, String appUserId) {
    }
}
