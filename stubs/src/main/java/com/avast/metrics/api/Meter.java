// Stand-in for the metrics library's meter (stubs/, see README).
package com.avast.metrics.api;

public interface Meter {

    void mark();
}
