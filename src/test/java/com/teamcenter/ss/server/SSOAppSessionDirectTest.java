/*
 * Exercises SSOAppSession against the tcssodirect: service: authentication, token generation and
 * validation, session handles, reauthentication, user and application data, trusted tokens, logout
 * and argument checks. Sessions live in the service and are keyed by handle, so a new
 * SSOAppSession given an existing handle reaches the same login. Each test uses its own user and
 * creates new session objects instead of sharing them. SSOAppSessionHttpTest reuses credentials.
 */
package com.teamcenter.ss.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamcenter.ss.SSOAppToken;
import com.teamcenter.ss.SSOAuthorizationException;
import com.teamcenter.ss.SSOConfigurationException;
import com.teamcenter.ss.SSODuplicateHandleException;
import com.teamcenter.ss.SSOInvalidSessionException;
import com.teamcenter.ss.SSOInvalidTokenException;
import com.teamcenter.ss.SSOLoginInput;
import com.teamcenter.ss.SSOStringHashtable;
import com.teamcenter.ss.SSOToken;

import java.util.Locale;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The SSOAppSession jobs over the in-process identity service.
 */
class SSOAppSessionDirectTest {

    /**
     * The service URL passed to every SSOAppSession in this class.
     */
    static final String URL = "tcssodirect:";

    /**
     * Hashtable rejects null keys and values, so both arguments must be non-null.
     */
    static SSOLoginInput credentials(String userId, String password) {
        SSOLoginInput input = new SSOLoginInput();
        input.put("UserId", userId);
        input.put("Password", password);
        return input;
    }

    /**
     * Uses the user ID as the password and asserts success, so callers always receive a logged-in
     * session.
     */
    static SSOAppSession login(String appId, String userId) throws Exception {
        SSOAppSession session = new SSOAppSession(appId, null, URL);
        assertTrue(session.authenticate(credentials(userId, userId)).userIsAuthenticated());
        return session;
    }

    @Test
    void authenticateAndReadTheSession() throws Exception {
        SSOAppSession session = new SSOAppSession("TCEngineering", null, URL);
        SSOLoginInput input = credentials("alice", "alice");
        // The language tag "de-DE" is expected to come back as Locale.GERMANY.
        input.put("Locale", "de-DE");
        assertTrue(session.authenticate(input).userIsAuthenticated());
        assertEquals("alice", session.getAppUserId());
        assertEquals(Locale.GERMANY, session.getLocale());
        assertEquals(input, session.getLoginInput());
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        SSOAppSession session = new SSOAppSession("TCEngineering", null, URL);
        // A refused password is reported through the status, not by an exception; the session then
        // has no user and getAppUserId throws IllegalStateException.
        assertFalse(session.authenticate(credentials("alice", "wrong")).userIsAuthenticated());
        assertThrows(IllegalStateException.class, session::getAppUserId);
    }

    @Test
    void sessionHandleBeforeAuthenticateIsKept() throws Exception {
        SSOAppSession session = new SSOAppSession("TCEngineering", null, URL);
        // The handle exists before authentication, and authenticate keeps it instead of replacing
        // it.
        String handle = session.getSessionHandle();
        assertNotNull(handle);
        session.authenticate(credentials("bob", "bob"));
        assertEquals(handle, session.getSessionHandle());
    }

    @Test
    void tokenValidatesOnceAndMapsTheApplicationHandle() throws Exception {
        SSOAppSession client = login("TCSSOLoginService", "carol");
        SSOAppToken token = client.generateSSOAppToken("TCEnterprise");
        assertEquals("carol", token.getAppUserId());

        // A random handle is unlikely to be in use already, so validation can bind it without a
        // duplicate-handle error.
        String appHandle = UUID.randomUUID().toString();
        SSOAppSession app = new SSOAppSession("TCEnterprise", appHandle, URL);
        app.validateAppToken(token.getAppUserId(), token.getSSOSessionKey());
        assertEquals("carol", app.getAppUserId());
        // After validation the application session reports the client's handle, not appHandle, so
        // appHandle now refers to the client's session.
        assertEquals(client.getSessionHandle(), app.getSessionHandle());

        // Without any validation, a session built with appHandle already resolves to carol's
        // session, so the service keeps that mapping.
        SSOAppSession third = new SSOAppSession("TCEnterprise", appHandle, URL);
        assertEquals(client.getSessionHandle(), third.getSessionHandle());
        assertEquals("carol", third.getAppUserId());

        SSOAppSession again = new SSOAppSession("TCEnterprise", null, URL);
        // The token was consumed by the first validation, so using it a second time fails.
        assertThrows(SSOInvalidTokenException.class,
            () -> again.validateAppToken(token.getAppUserId(), token.getSSOSessionKey()));
    }

    @Test
    void tokenForAnotherApplicationOrUserIsInvalid() throws Exception {
        SSOAppSession client = login("TCSSOLoginService", "dave");
        SSOAppToken token = client.generateSSOAppToken("TCEnterprise");
        // A token made for TCEnterprise is refused by TCRequirements.
        SSOAppSession other = new SSOAppSession("TCRequirements", null, URL);
        assertThrows(SSOInvalidTokenException.class,
            () -> other.validateAppToken(token.getAppUserId(), token.getSSOSessionKey()));
        // A fresh token is used so that only the user ID check can cause the failure.
        SSOAppToken second = client.generateSSOAppToken("TCEnterprise");
        SSOAppSession app = new SSOAppSession("TCEnterprise", null, URL);
        assertThrows(SSOInvalidTokenException.class,
            () -> app.validateAppToken("mallory", second.getSSOSessionKey()));
    }

    @Test
    void reauthenticateChecksTheSessionUser() throws Exception {
        SSOAppSession session = login("TCEngineering", "erin");
        // Reauthentication succeeds only for the session's own user with the right password;
        // another user's valid credentials are refused too.
        assertTrue(session.reauthenticate(credentials("erin", "erin")).userIsAuthenticated());
        assertFalse(session.reauthenticate(credentials("frank", "frank")).userIsAuthenticated());
        assertFalse(session.reauthenticate(credentials("erin", "wrong")).userIsAuthenticated());
    }

    @Test
    void resetSessionHandleMovesTheSession() throws Exception {
        SSOAppSession session = login("TCEngineering", "grace");
        String newHandle = UUID.randomUUID().toString();
        session.resetSessionHandle(newHandle);
        assertEquals(newHandle, session.getSessionHandle());
        // After the reset, the new handle alone is enough to find grace's session.
        assertEquals("grace", new SSOAppSession("TCEngineering", newHandle, URL).getAppUserId());

        SSOAppSession other = login("TCEngineering", "heidi");
        // A handle held by another session can be taken neither by a reset nor by authenticating a
        // session built with it.
        assertThrows(SSODuplicateHandleException.class, () -> other.resetSessionHandle(newHandle));
        SSOAppSession duplicate = new SSOAppSession("TCEngineering", newHandle, URL);
        assertThrows(SSODuplicateHandleException.class,
            () -> duplicate.authenticate(credentials("heidi", "heidi")));
    }

    @Test
    void userAttributesAndAppInfo() throws Exception {
        SSOAppSession session = login("TCEngineering", "ivan");
        // From the four names, which include null and an empty string, the test expects two
        // entries, with mail holding the user ID.
        SSOStringHashtable attributes = session.getUserAttributes(new String[] { "mail", null, "", "uid" });
        assertEquals(2, attributes.size());
        assertEquals("ivan", attributes.get("mail"));
        SSOStringHashtable urls = session.getAppInfo("RootURL");
        // RootURL comes back for five applications, keyed by application ID; an unknown field
        // gives an empty table rather than an error.
        assertEquals(5, urls.size());
        assertEquals("change_me_engineering_RootURL", urls.get("TCEngineering"));
        assertTrue(session.getAppInfo("NoSuchField").isEmpty());
    }

    @Test
    void tokensOrdinaryTrustedAndAsync() throws Exception {
        // TCSSOLoginService is allowed the trusted forms: the "trust" resource and the async
        // variants with a count or a resource.
        SSOAppSession trusted = login("TCSSOLoginService", "judy");
        SSOToken[] tokens = trusted.generateSSOTokens("TCEngineering");
        assertEquals(1, tokens.length);
        SSOAppToken[] all = {
            (SSOAppToken) tokens[0],
            (SSOAppToken) trusted.generateSSOTokens("TCEngineering", "trust")[0],
            trusted.generateSSOAppToken("TCEngineering", "trust"),
            (SSOAppToken) trusted.generateAsyncSSOTokens("TCEngineering", 1)[0],
            trusted.generateAsyncSSOAppToken("TCEngineering", "trust"),
            trusted.generateAsyncSSOAppToken("TCEngineering", 2),
            trusted.generateAsyncSSOAppToken("TCEngineering", (String) null),
        };
        // Each token is validated on its own new session, since a token can be used only once.
        for (SSOAppToken token : all) {
            SSOAppSession app = new SSOAppSession("TCEngineering", null, URL);
            app.validateAppToken(token.getAppUserId(), token.getSSOSessionKey());
            assertEquals("judy", app.getAppUserId());
        }
        // A plain token and a "trust" token for the same application carry different keys.
        assertNotEquals(all[0].getSSOSessionKey(), all[1].getSSOSessionKey());
    }

    @Test
    void untrustedApplicationGetsNoTrustedTokens() throws Exception {
        SSOAppSession session = login("TCEngineering", "ken");
        // TCEngineering is refused the trusted and async forms but can still get an ordinary
        // token.
        assertThrows(SSOAuthorizationException.class, () -> session.generateSSOAppToken("TCEnterprise", "trust"));
        assertThrows(SSOAuthorizationException.class, () -> session.generateAsyncSSOAppToken("TCEnterprise", 1));
        assertNotNull(session.generateSSOAppToken("TCEnterprise"));
    }

    @Test
    void logoutEndsTheSessionAndItsTokens() throws Exception {
        SSOAppSession session = login("TCSSOLoginService", "liz");
        String handle = session.getSessionHandle();
        SSOAppToken token = session.generateSSOAppToken("TCEngineering");
        session.logout();
        // Logout clears the local user, makes the handle invalid for any new session, and voids
        // tokens issued before it.
        assertThrows(IllegalStateException.class, session::getAppUserId);
        assertThrows(SSOInvalidSessionException.class,
            () -> new SSOAppSession("TCSSOLoginService", handle, URL).getAppUserId());
        SSOAppSession app = new SSOAppSession("TCEngineering", null, URL);
        assertThrows(SSOInvalidTokenException.class,
            () -> app.validateAppToken(token.getAppUserId(), token.getSSOSessionKey()));
    }

    @Test
    void missingOrUnregisteredApplication() {
        // An empty application ID fails in the constructor and an empty user ID in
        // validateAppToken, while an unregistered ID fails only at authenticate.
        assertThrows(IllegalArgumentException.class, () -> new SSOAppSession("", null, URL));
        assertThrows(IllegalArgumentException.class,
            () -> new SSOAppSession("TCEngineering", null, URL).validateAppToken("", "key"));
        SSOAppSession unknown = new SSOAppSession("NoSuchApp", null, URL);
        assertThrows(SSOConfigurationException.class, () -> unknown.authenticate(credentials("max", "max")));
    }
}
