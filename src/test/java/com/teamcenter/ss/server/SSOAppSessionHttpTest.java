/*
 * Starts LoginServiceStub on a free port and runs a client login, token generation and validation
 * on the application side over HTTP, shutting the server down in finally even when an assertion
 * fails.
 */
package com.teamcenter.ss.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamcenter._ss.stubs.LoginServiceStub;
import com.teamcenter.ss.SSOAppToken;
import com.teamcenter.ss.SSOInvalidTokenException;
import com.teamcenter.ss.SSOToken;

import org.apache.xmlrpc.webserver.WebServer;
import org.junit.jupiter.api.Test;

/**
 * SSOAppSession over HTTP through the login-service stand-in.
 */
class SSOAppSessionHttpTest {

    @Test
    void authenticateGenerateAndValidateOverHttp() throws Exception {
        // The settings path is relative, so the test has to run from the project root.
        WebServer server = LoginServiceStub.start(0, "stubs/login-service.properties");
        try {
            String url = "http://127.0.0.1:" + server.getPort() + "/";
            SSOAppSession client = new SSOAppSession("TCSSOLoginService", null, url);
            assertTrue(client.authenticate(SSOAppSessionDirectTest.credentials("olga", "olga"))
                .userIsAuthenticated());
            assertEquals("olga", client.getUserAttributes(new String[] { "mail" }).get("mail"));
            SSOToken[] tokens = client.generateSSOTokens("TCEngineering");
            SSOAppToken token = (SSOAppToken) tokens[0];

            // The "app-handle" handle is bound to the client's session by the validation that
            // follows.
            SSOAppSession app = new SSOAppSession("TCEngineering", "app-handle", url);
            app.validateAppToken(token.getAppUserId(), token.getSSOSessionKey());
            assertEquals("olga", app.getAppUserId());
            assertEquals(client.getSessionHandle(), app.getSessionHandle());
            // A key the service never issued is refused as an invalid token.
            assertThrows(SSOInvalidTokenException.class, () -> app.validateAppToken("olga", "bad-key"));
        }
        finally {
            server.shutdown();
        }
    }
}
