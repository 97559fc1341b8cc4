// Stand-in for the transport framework's worker (stubs/, see README): runs a filter's work on a thread of its own.
package com.avast.cloud;

import java.util.concurrent.Executor;

public class RequestWorker implements Executor {

    @Override
    public void execute(Runnable work) {
        new Thread(work, "request-worker").start();
    }
}
