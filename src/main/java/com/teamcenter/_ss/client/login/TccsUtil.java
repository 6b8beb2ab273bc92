package com.teamcenter._ss.client.login;

import com.teamcenter._ss.util.xml.SSOTypeFactory;
import com.teamcenter._ss.util.xml.XmlRpcRequest;
import com.teamcenter._ss.util.xml.XmlRpcResponse;
import com.teamcenter.ss.SSOException;
import com.teamcenter.ss.SSOSystemException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * Sends XML-RPC calls to TCCS.
 */
public final class TccsUtil {

    private TccsUtil() {
    }

    /**
     * Calls the request's method with its parameters on the given URL.
     *
     * @param url the TCCS login URL.
     * @param request the call to make.
     * @return the result as return parameter 0, or the SSOException that TCCS threw as fault.
     * @throws SSOSystemException if the call fails otherwise; getCauseEx gives the reason.
     */
    public static XmlRpcResponse invokeTccs(String url, XmlRpcRequest request) throws SSOSystemException {
        XmlRpcClient client = new XmlRpcClient();
        client.setTypeFactory(new SSOTypeFactory(client));
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setEnabledForExtensions(true);
        config.setEnabledForExceptions(true);
        try {
            config.setServerURL(new URL(url));
            client.setConfig(config);
            Vector result = new Vector();
            result.addElement(client.execute(request.getMethodName(), request.getParams()));
            return new XmlRpcResponse(result, null);
        } catch (XmlRpcException e) {
            if (e.getCause() instanceof SSOException) {
                return new XmlRpcResponse(null, (SSOException) e.getCause());
            }
            throw new SSOSystemException(e.getCause() != null ? e.getCause() : e);
        } catch (MalformedURLException e) {
            throw new SSOSystemException(e);
        }
    }
}
