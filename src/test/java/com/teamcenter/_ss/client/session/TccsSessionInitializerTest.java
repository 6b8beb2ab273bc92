/*
 * Runs desktop-client logins through a TccsAgentStub that each test starts on a free local port,
 * using both TccsSessionInitializer and TccsSessionInitializerLegacy. The agent logs its fixed
 * user in to the tcssodirect: service, and assertValid checks each token by validating it on a
 * fresh SSOAppSession against that same service. Login state lives in the agent, not in an
 * initializer, so the tests build a new initializer for each call and still see earlier logins.
 * Every agent is recorded in servers and shut down after each test.
 */
package com.teamcenter._ss.client.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamcenter._ss.client.login.InitialLoginHandler;
import com.teamcenter._ss.stubs.TccsAgentStub;
import com.teamcenter.ss.SSOAppToken;
import com.teamcenter.ss.SSOConfigurationException;
import com.teamcenter.ss.SSOLoginFailureException;
import com.teamcenter.ss.SSOToken;
import com.teamcenter.ss.client.SSOLoginCancelledException;
import com.teamcenter.ss.client.SSOSession;
import com.teamcenter.ss.server.SSOAppSession;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.xmlrpc.webserver.WebServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The desktop-client jobs through the TCCS stand-in, new and legacy API.
 */
class TccsSessionInitializerTest {

    /**
     * Collects every server that agent starts, so stopAgents can shut all of them down, including
     * those from lambdas inside assertThrows.
     */
    private final List<WebServer> servers = new ArrayList<>();

    /**
     * A login handler that cancels every login.
     */
    public static class CancellingLogin implements InitialLoginHandler {
        @Override
        public void login(String loginURL, Properties config) throws SSOLoginCancelledException {
            // Throws every time; loginFailures expects this exact message to reach the caller
            // unchanged.
            throw new SSOLoginCancelledException("cancelled by handler");
        }
    }

    /**
     * Port 0 binds a free port, and the URL is built from the port actually bound. A null user
     * makes the agent refuse "login" as a closed window; a wrong password makes it refuse as a
     * failed login.
     */
    private String agent(String userId, String password) throws IOException {
        WebServer server = new TccsAgentStub(userId, password, "tcssodirect:").start(0);
        servers.add(server);
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    @AfterEach
    void stopAgents() {
        servers.forEach(WebServer::shutdown);
    }

    /**
     * Calls setConfig only when a handler class is given, so with null the new initializer runs
     * without any configuration.
     */
    private static TccsSessionInitializer initializer(String loginURL, String handlerClass) {
        TccsSessionInitializer initializer = new TccsSessionInitializer();
        initializer.setLoginURL(loginURL);
        if (handlerClass != null) {
            Properties config = new Properties();
            config.setProperty("InitialLoginHandler", handlerClass);
            initializer.setConfig(config);
        }
        return initializer;
    }

    /**
     * Unlike initializer, this always calls setConfig, passing an empty Properties when no handler
     * class is given.
     */
    private static TccsSessionInitializerLegacy legacy(String loginURL, String handlerClass) {
        TccsSessionInitializerLegacy initializer = new TccsSessionInitializerLegacy();
        initializer.setLoginURL(loginURL);
        Properties config = new Properties();
        if (handlerClass != null) {
            config.setProperty("InitialLoginHandler", handlerClass);
        }
        initializer.setConfig(config);
        return initializer;
    }

    /**
     * The target application accepts the token as alice's.
     */
    private static void assertValid(String appId, SSOToken token) throws Exception {
        SSOAppToken appToken = assertInstanceOf(SSOAppToken.class, token);
        // A null handle and the agent's service URL let this session accept a token the agent
        // issued; validateAppToken then sets the session's user.
        SSOAppSession app = new SSOAppSession(appId, null, "tcssodirect:");
        app.validateAppToken(appToken.getAppUserId(), appToken.getSSOSessionKey());
        assertEquals("alice", app.getAppUserId());
    }

    /**
     * Binds a free port and closes it at once, giving a local port that nothing is expected to be
     * listening on.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    void startNewSessionAndGetTokens() throws Exception {
        SSOSession session = initializer(agent("alice", "alice"), null).startNewSession();
        assertValid("TCEngineering", session.generateSSOAppToken("TCEngineering"));
        SSOToken[] tokens = session.generateSSOTokens("TCEnterprise");
        assertEquals(1, tokens.length);
        assertValid("TCEnterprise", tokens[0]);
        // The agent's login input has no Locale entry, and the test expects the JVM default
        // locale.
        assertEquals(Locale.getDefault(), session.getLocale());
    }

    @Test
    void existingSessionOnlyAfterLogin() throws Exception {
        String url = agent("alice", "alice");
        // Before any login the agent reports no valid session, so a brand-new initializer returns
        // null.
        assertNull(initializer(url, null).getExistingSession());
        initializer(url, null).startNewSession();
        SSOSession existing = initializer(url, null).getExistingSession();
        assertValid("TCEngineering", existing.generateSSOAppToken("TCEngineering"));
        // An agent that cannot be reached also yields null rather than an exception.
        assertNull(initializer("http://127.0.0.1:" + closedPort() + "/", null).getExistingSession());
    }

    @Test
    void loginFailures() throws Exception {
        // The agent reports the wrong password over XML-RPC, and the client is expected to raise
        // SSOLoginFailureException again.
        assertThrows(SSOLoginFailureException.class,
            () -> initializer(agent("alice", "wrong"), null).startNewSession());
        assertThrows(SSOLoginCancelledException.class,
            () -> initializer(agent(null, null), null).startNewSession());
        String url = agent("alice", "alice");
        SSOLoginCancelledException e = assertThrows(SSOLoginCancelledException.class,
            () -> initializer(url, CancellingLogin.class.getName()).startNewSession());
        assertEquals("cancelled by handler", e.getMessage());
        // A handler class that cannot be loaded is reported as a configuration error.
        assertThrows(SSOConfigurationException.class,
            () -> initializer(url, "no.such.Handler").startNewSession());
        // None of the failed starts on url left the agent logged in.
        assertNull(initializer(url, null).getExistingSession());
    }

    @Test
    void legacyStartNewSessionAndGetTokens() throws Exception {
        String url = agent("alice", "alice");
        assertNull(legacy(url, null).getExistingSession());
        com.edsplm.tc.sso.app.client.SSOSession session = legacy(url, null).startNewSession();
        assertTrue(session.isValid());
        assertValid("TCEngineering", session.generateSSOAppToken("TCEngineering"));
        com.edsplm.tc.sso.SSOToken[] tokens = session.generateSSOTokens("TCEnterprise");
        assertEquals(1, tokens.length);
        // The legacy token is also a new-API SSOToken, which is why the cast on the next line
        // works.
        assertInstanceOf(com.edsplm.tc.sso.SSOAppToken.class, tokens[0]);
        assertValid("TCEnterprise", (SSOToken) tokens[0]);
        assertEquals(Locale.getDefault(), session.getLocale());
        assertNotNull(legacy(url, null).getExistingSession());
    }

    @Test
    void legacyExceptions() throws Exception {
        // The legacy API reports the same failures with its own com.edsplm exception types.
        assertThrows(com.edsplm.tc.sso.SSOLoginFailureException.class,
            () -> legacy(agent("alice", "wrong"), null).startNewSession());
        assertThrows(com.edsplm.tc.sso.app.client.SSOLoginCancelledException.class,
            () -> legacy(agent(null, null), null).startNewSession());
        String url = agent("alice", "alice");
        assertThrows(com.edsplm.tc.sso.SSOConfigurationException.class,
            () -> legacy(url, "no.such.Handler").startNewSession());
        com.edsplm.tc.sso.app.client.SSOSession session = legacy(url, null).startNewSession();
        // Once a legacy session exists, an unregistered application ID is still reported as a
        // configuration error, for a single token and for a token array alike.
        assertThrows(com.edsplm.tc.sso.SSOConfigurationException.class,
            () -> session.generateSSOAppToken("NoSuchApp"));
        assertThrows(com.edsplm.tc.sso.SSOConfigurationException.class,
            () -> session.generateSSOTokens("NoSuchApp"));
    }
}
