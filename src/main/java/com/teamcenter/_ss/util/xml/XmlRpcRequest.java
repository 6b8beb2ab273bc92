package com.teamcenter._ss.util.xml;

import java.util.Vector;

/**
 * An XML-RPC call to send to TCCS: a method name and its parameters.
 */
public class XmlRpcRequest {

    private final String mMethodName;
    private final Vector mParams;

    /**
     * @param methodName the method to call.
     * @param params its parameters.
     */
    public XmlRpcRequest(String methodName, Vector params) {
        mMethodName = methodName;
        mParams = params;
    }

    /**
     * @return the method to call.
     */
    public String getMethodName() {
        return mMethodName;
    }

    /**
     * @return its parameters.
     */
    public Vector getParams() {
        return mParams;
    }
}
