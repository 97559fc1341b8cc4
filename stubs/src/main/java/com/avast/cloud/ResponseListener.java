// Stand-in for the transport framework's listener of a request's outcome (stubs/, see README).
package com.avast.cloud;

public interface ResponseListener {

    void onResponse(Object response);

    void onSignal(Signal signal);

    void onError(Throwable error);
}
