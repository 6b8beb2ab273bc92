package com.teamcenter._ss.client.login;

import com.teamcenter._ss.util.xml.XmlRpcRequest;
import com.teamcenter._ss.util.xml.XmlRpcResponse;
import com.teamcenter.ss.SSOException;

import java.util.Properties;
import java.util.Vector;

/**
 * Default login handler: asks TCCS to log the user in.
 */
public class TccsLogin implements InitialLoginHandler {

    /**
     * Sends "login" to TCCS and returns once it answers; a fault is thrown as itself.
     */
    @Override
    public void login(String loginURL, Properties config) throws SSOException {
        XmlRpcResponse response = TccsUtil.invokeTccs(loginURL, new XmlRpcRequest("login", new Vector()));
        if (response.getFault() != null) {
            throw response.getFault();
        }
    }
}
