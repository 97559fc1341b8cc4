// Stand-in for the transport framework's filter factory (stubs/, see README): wraps the transport of the configured
// factory in a filter.
package com.avast.cloud;

import com.avast.syringe.config.ConfigProperty;

public abstract class TransportFilterFactory implements TransportFactory {

    @ConfigProperty
    private TransportFactory wrappedTransport;

    @Override
    public Transport createTransport(TransportContext context) throws Exception {
        return createTransportFilter(context, wrappedTransport.createTransport(context));
    }

    protected abstract Transport createTransportFilter(TransportContext context, Transport wrappedTransport) throws Exception;
}
