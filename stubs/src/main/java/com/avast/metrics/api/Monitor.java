// Stand-in for the metrics library's monitor (stubs/, see README): the caller hands one in.
package com.avast.metrics.api;

public interface Monitor {

    Meter newMeter(String name);
}
