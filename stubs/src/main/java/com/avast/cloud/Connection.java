// Stand-in for the transport framework's client connection (stubs/, see README).
package com.avast.cloud;

public interface Connection {
}
