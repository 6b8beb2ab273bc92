package com.teamcenter._ss.stubs;

import com.teamcenter._ss.service.xmlrpc.IdentityXMLRPCHandler;
import com.teamcenter._ss.service.xmlrpc.IdentityXMLRPCHandlerProcessorFactoryFactory;
import com.teamcenter._ss.util.xml.SSOTypeFactory;
import com.teamcenter.ss.server.SSOAppSession;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.server.XmlRpcStreamServer;
import org.apache.xmlrpc.webserver.WebServer;

/**
 * Stand-in for the SSO login service, the server that SSOAppSession reaches at
 * &lt;service URL&gt;/apache_xmlrpc/ over HTTP. It serves the project's own identity service,
 * IdentityXMLRPCHandler, on any path of http://127.0.0.1:port/.
 *
 * <p>Arguments: port [propertiesFile]; the file defaults to stubs/login-service.properties.
 */
public final class LoginServiceStub {

    private LoginServiceStub() {
    }

    /**
     * Serves the identity service on 127.0.0.1.
     *
     * @param port the port, or 0 for a free one.
     * @param propertiesFile the identity provider and application registry settings.
     * @return the running server; getPort gives its port.
     * @throws Exception if the settings cannot be read or the server cannot start.
     */
    public static WebServer start(int port, String propertiesFile) throws Exception {
        Properties props = new Properties();
        try (Reader reader = new FileReader(propertiesFile)) {
            props.load(reader);
        }
        IdentityXMLRPCHandler handler = new IdentityXMLRPCHandler(props);
        PropertyHandlerMapping mapping = new PropertyHandlerMapping();
        mapping.setRequestProcessorFactoryFactory(new IdentityXMLRPCHandlerProcessorFactoryFactory(handler));
        mapping.addHandler(SSOAppSession.IDENTITY_XMLRPC_REQUEST_HANDLER, IdentityXMLRPCHandler.class);
        return serve(port, mapping);
    }

    /**
     * Serves the handlers of a mapping on 127.0.0.1 with SSOTypeFactory, extensions and
     * exceptions enabled; the stand-ins of TCCS and the login service share it.
     */
    static WebServer serve(int port, XmlRpcHandlerMapping mapping) throws IOException {
        WebServer server = new WebServer(port, InetAddress.getLoopbackAddress());
        XmlRpcStreamServer xmlRpcServer = server.getXmlRpcServer();
        xmlRpcServer.setTypeFactory(new SSOTypeFactory(xmlRpcServer));
        XmlRpcServerConfigImpl config = new XmlRpcServerConfigImpl();
        config.setEnabledForExtensions(true);
        config.setEnabledForExceptions(true);
        xmlRpcServer.setConfig(config);
        xmlRpcServer.setHandlerMapping(mapping);
        server.start();
        return server;
    }

    /**
     * Starts the service as the arguments say and prints its URL.
     */
    public static void main(String[] args) throws Exception {
        WebServer server = start(Integer.parseInt(args[0]),
            args.length > 1 ? args[1] : "stubs/login-service.properties");
        System.out.println("Login service stand-in at http://127.0.0.1:" + server.getPort() + "/");
    }
}
