// Stand-in for the transport framework's signal (stubs/, see README): an answer that ends a request instead of a
// response, for example a redirect.
package com.avast.cloud;

public class Signal extends Exception {

    public Signal(String message) {
        super(message);
    }
}
