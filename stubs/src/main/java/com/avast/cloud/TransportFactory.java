// Stand-in for the transport framework's transport factory (stubs/, see README).
package com.avast.cloud;

public interface TransportFactory {

    Transport createTransport(TransportContext context) throws Exception;
}
