package com.teamcenter._ss.util.xml;

import com.teamcenter.ss.SSOStringHashtable;
import com.teamcenter.ss.SSOToken;

import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcController;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.serializer.SerializableSerializer;
import org.apache.xmlrpc.serializer.TypeSerializer;
import org.xml.sax.SAXException;

/**
 * Type factory of the SSO client and servers. It writes string tables and token arrays as
 * serialized Java objects, so they arrive with their own types instead of as a plain map or
 * object array.
 */
public class SSOTypeFactory extends TypeFactoryImpl {

    private static final TypeSerializer SERIALIZABLE_SERIALIZER = new SerializableSerializer();

    /**
     * @param controller the client or server that uses the factory.
     */
    public SSOTypeFactory(XmlRpcController controller) {
        super(controller);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TypeSerializer getSerializer(XmlRpcStreamConfig config, Object object) throws SAXException {
        if (object instanceof SSOStringHashtable || object instanceof SSOToken[]) {
            return SERIALIZABLE_SERIALIZER;
        }
        return super.getSerializer(config, object);
    }
}
