// Stand-in for the transport framework's context handed to transport factories (stubs/, see README).
package com.avast.cloud;

public interface TransportContext {
}
