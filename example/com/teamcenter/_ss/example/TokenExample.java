package com.teamcenter._ss.example;

import com.teamcenter._ss.client.session.TccsSessionInitializer;
import com.teamcenter.ss.SSOAppToken;
import com.teamcenter.ss.client.SSOSession;
import com.teamcenter.ss.server.SSOAppSession;

/**
 * Example of the library: a desktop client gets a token for an application through TCCS, and
 * the application validates it at the login service and prints what it learns of the user.
 *
 * <p>Arguments: TCCS URL, login service URL.
 */
public final class TokenExample {

    private static final String APP_ID = "TCEngineering";

    private TokenExample() {
    }

    /**
     * Runs the example.
     */
    public static void main(String[] args) throws Exception {
        // The desktop client: reuse the TCCS session, or log in.
        TccsSessionInitializer initializer = new TccsSessionInitializer();
        initializer.setLoginURL(args[0]);
        SSOSession session = initializer.getExistingSession();
        if (session == null) {
            session = initializer.startNewSession();
        }
        SSOAppToken token = session.generateSSOAppToken(APP_ID);

        // The application, with its own handle for the user's session.
        SSOAppSession app = new SSOAppSession(APP_ID, "example-app-handle", args[1]);
        app.validateAppToken(token.getAppUserId(), token.getSSOSessionKey());
        System.out.println("User: " + app.getAppUserId());
        System.out.println("Locale: " + app.getLocale());
        System.out.println("Attributes: " + app.getUserAttributes(new String[] { "uid", "mail" }));
    }
}
