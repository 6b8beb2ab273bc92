package com.teamcenter._ss.stubs;

import com.teamcenter.ss.SSOException;
import com.teamcenter.ss.SSOInvalidSessionException;
import com.teamcenter.ss.SSOLoginFailureException;
import com.teamcenter.ss.SSOLoginInput;
import com.teamcenter.ss.client.SSOLoginCancelledException;
import com.teamcenter.ss.server.SSOAppSession;

import java.io.IOException;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.webserver.WebServer;

/**
 * Stand-in for TCCS, the local agent that desktop clients log in through. Instead of showing a
 * login window it uses the user ID and password it was started with (none: the user closes the
 * window), and logs that user in to the SSO service as the trusted TCSSOLoginService
 * application. It answers "login", "isValid", "generateSSOAppToken", "generateSSOTokens" and
 * "getLocale" on any path of http://127.0.0.1:port/.
 *
 * <p>Arguments: port [userId password [ssoServiceURL]]; the service URL defaults to
 * "tcssodirect:".
 */
public class TccsAgentStub {

    private static final String LOGIN_APP_ID = "TCSSOLoginService";

    private final String mUserId;
    private final String mPassword;
    private final String mServiceURL;

    /**
     * The logged-in session, or null before a login.
     */
    private SSOAppSession mSession = null;

    /**
     * @param userId the user who logs in, or null if the login window is closed.
     * @param password the password the user types.
     * @param serviceURL the SSO service URL.
     */
    public TccsAgentStub(String userId, String password, String serviceURL) {
        mUserId = userId;
        mPassword = password;
        mServiceURL = serviceURL;
    }

    /**
     * Serves the agent on 127.0.0.1.
     *
     * @param port the port, or 0 for a free one.
     * @return the running server; getPort gives its port.
     * @throws IOException if the port cannot be bound.
     */
    public WebServer start(int port) throws IOException {
        return LoginServiceStub.serve(port, name -> this::answer);
    }

    private synchronized Object answer(XmlRpcRequest request) throws XmlRpcException {
        try {
            switch (request.getMethodName()) {
                case "login":
                    login();
                    return Boolean.TRUE;
                case "isValid":
                    return mSession != null;
                case "generateSSOAppToken":
                    return session().generateSSOAppToken((String) request.getParameter(0));
                case "generateSSOTokens":
                    return session().generateSSOTokens((String) request.getParameter(0));
                case "getLocale":
                    return session().getLocale();
                default:
                    throw new XmlRpcException("No such method: " + request.getMethodName());
            }
        }
        catch (SSOException e) {
            throw new XmlRpcException(e.getMessage(), e);
        }
    }

    private void login() throws SSOException {
        if (mSession != null) {
            return;
        }
        if (mUserId == null) {
            throw new SSOLoginCancelledException("The login window was closed.");
        }
        SSOAppSession session = new SSOAppSession(LOGIN_APP_ID, null, mServiceURL);
        SSOLoginInput input = new SSOLoginInput();
        input.put("UserId", mUserId);
        input.put("Password", mPassword);
        if (!session.authenticate(input).userIsAuthenticated()) {
            throw new SSOLoginFailureException("Login refused for " + mUserId + ".");
        }
        mSession = session;
    }

    private SSOAppSession session() throws SSOInvalidSessionException {
        if (mSession == null) {
            throw new SSOInvalidSessionException("Nobody is logged in.");
        }
        return mSession;
    }

    /**
     * Starts the agent as the arguments say and prints its URL.
     */
    public static void main(String[] args) throws IOException {
        TccsAgentStub agent = new TccsAgentStub(args.length > 2 ? args[1] : null,
            args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : "tcssodirect:");
        WebServer server = agent.start(Integer.parseInt(args[0]));
        System.out.println("TCCS stand-in at http://127.0.0.1:" + server.getPort() + "/");
    }
}
