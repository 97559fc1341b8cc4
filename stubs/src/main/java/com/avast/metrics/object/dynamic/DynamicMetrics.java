// Stand-in for the metrics library's named metrics (stubs/, see README), handing on to Dropwizard metrics.
package com.avast.metrics.object.dynamic;

import com.codahale.metrics.MetricRegistry;

public final class DynamicMetrics {

    private final MetricRegistry registry;

    public DynamicMetrics(MetricRegistry registry) {
        this.registry = registry;
    }

    public void markMeter(String name) {
        registry.meter(name).mark();
    }

    public void updateDuration(String name, long millis) {
        registry.histogram(name).update(millis);
    }
}
