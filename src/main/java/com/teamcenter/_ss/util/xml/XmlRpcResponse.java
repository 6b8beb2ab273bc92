package com.teamcenter._ss.util.xml;

import com.teamcenter.ss.SSOException;

import java.util.Vector;

/**
 * The outcome of an XmlRpcRequest: its return parameters or the fault it raised.
 */
public class XmlRpcResponse {

    private final Vector mReturnParameters;
    private final SSOException mFault;

    /**
     * @param returnParameters the results, element 0 being the call's result; null after a fault.
     * @param fault the exception the call faulted with, or null.
     */
    public XmlRpcResponse(Vector returnParameters, SSOException fault) {
        mReturnParameters = returnParameters;
        mFault = fault;
    }

    /**
     * @return the exception the call faulted with, or null.
     */
    public SSOException getFault() {
        return mFault;
    }

    /**
     * @return the results, element 0 being the call's result; null after a fault.
     */
    public Vector getReturnParameters() {
        return mReturnParameters;
    }
}
