package com.teamcenter._ss.service.xmlrpc;

import org.apache.xmlrpc.server.RequestProcessorFactoryFactory;

/**
 * Serves one IdentityXMLRPCHandler instance for every request.
 */
public class IdentityXMLRPCHandlerProcessorFactoryFactory implements RequestProcessorFactoryFactory {

    private final IdentityXMLRPCHandler mHandler;

    /**
     * @param handler the handler that serves every request.
     */
    public IdentityXMLRPCHandlerProcessorFactoryFactory(IdentityXMLRPCHandler handler) {
        mHandler = handler;
    }

    @Override
    public RequestProcessorFactory getRequestProcessorFactory(Class cls) {
        return request -> mHandler;
    }
}
