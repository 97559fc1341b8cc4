// Stand-in for the web framework's filter base (stubs/, see README): filters a request on its way to the wrapped
// transport and the answer on its way back.
package com.avast.web.filter;

import com.avast.cloud.Connection;
import com.avast.cloud.RequestWorker;
import com.avast.cloud.ResponseListener;
import com.avast.cloud.Signal;
import com.avast.cloud.Transport;

import java.util.HashMap;
import java.util.Map;

public class WebTransportFilter implements Transport {

    /**
     * The requestLocalProps key of the filtered request that doRun passes on.
     */
    public static final String FILTERED_REQUEST = "_filtered_request_";

    private static final RequestWorker WORKER = new RequestWorker();

    private final Transport wrapped;

    public WebTransportFilter(Transport wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void handle(Object request, Connection connection, Map<String, Object> attributes, ResponseListener listener) {
        Map<String, Object> requestLocalProps = new HashMap<>();
        answer(listener, () -> {
            requestLocalProps.put(FILTERED_REQUEST, filterRequest(request, connection, attributes, requestLocalProps));
            Runnable run = () -> answer(listener, () -> {
                doRun(WORKER, requestLocalProps, attributes, connection, listener);
                return null;
            }, false);
            if (getIsAsynchronous(WORKER, requestLocalProps, attributes)) {
                WORKER.execute(run);
            } else {
                run.run();
            }
            return null;
        }, false);
    }

    protected Object filterRequest(Object request, Connection connection, Map<String, Object> attributes,
            Map<String, Object> requestLocalProps) throws Exception {
        return request;
    }

    protected boolean getIsAsynchronous(RequestWorker worker, Map<String, Object> requestLocalProps, Map<String, Object> attributes) {
        return false;
    }

    protected void doRun(RequestWorker worker, Map<String, Object> requestLocalProps, Map<String, Object> attributes,
            Connection connection, ResponseListener responseListener) throws Exception {
        wrapped.handle(requestLocalProps.get(FILTERED_REQUEST), connection, attributes, new ResponseListener() {

            @Override
            public void onResponse(Object response) {
                answer(responseListener, () -> filterResponse(response, connection, requestLocalProps, attributes), true);
            }

            @Override
            public void onSignal(Signal signal) {
                answer(responseListener, () -> filterSignal(signal, connection, requestLocalProps, attributes), true);
            }

            @Override
            public void onError(Throwable error) {
                answer(responseListener, () -> filterError(error, connection, requestLocalProps, attributes), true);
            }
        });
    }

    protected Object filterResponse(Object response, Connection connection, Map<String, Object> requestLocalProps,
            Map<String, Object> attributes) throws Exception {
        return response;
    }

    protected Object filterSignal(Signal signal, Connection connection, Map<String, Object> requestLocalProps,
            Map<String, Object> attributes) throws Signal {
        throw signal;
    }

    protected Object filterError(Throwable error, Connection connection, Map<String, Object> requestLocalProps,
            Map<String, Object> attributes) throws Throwable {
        throw error;
    }

    private interface Step {
        Object run() throws Throwable;
    }

    /**
     * Runs a step and hands its outcome to the listener: a result as a response (when respond is set), a thrown
     * Signal as a signal, any other throwable as an error.
     */
    private static void answer(ResponseListener listener, Step step, boolean respond) {
        try {
            Object result = step.run();
            if (respond) {
                listener.onResponse(result);
            }
        } catch (Signal signal) {
            listener.onSignal(signal);
        } catch (Throwable error) {
            listener.onError(error);
        }
    }
}
