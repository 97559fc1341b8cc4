// Stand-in for the transport framework's request handler (stubs/, see README).
package com.avast.cloud;

import java.util.Map;

public interface Transport {

    /**
     * Handles one request. The attributes map is shared by the whole chain for this request; the outcome goes to
     * the listener.
     */
    void handle(Object request, Connection connection, Map<String, Object> attributes, ResponseListener listener);
}
