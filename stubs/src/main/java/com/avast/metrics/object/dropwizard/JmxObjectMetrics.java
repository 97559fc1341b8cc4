// Stand-in for the metrics library's JMX metrics builder (stubs/, see README): Dropwizard meters and histograms
// published over JMX as "domain:type=Type,name=metric". A later monitoring of the same names takes their place.
package com.avast.metrics.object.dropwizard;

import com.avast.metrics.object.ObjectNaming;
import com.avast.metrics.object.dynamic.DynamicMetrics;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.jmx.JmxReporter;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public final class JmxObjectMetrics {

    private final MetricRegistry registry = new MetricRegistry();
    private ObjectNaming naming;

    public JmxObjectMetrics general() {
        return this;
    }

    public JmxObjectMetrics namingObject(ObjectNaming naming) {
        this.naming = naming;
        return this;
    }

    public JmxObjectMetrics withPredefinedMeter(String name) {
        registry.meter(name);
        return this;
    }

    public JmxObjectMetrics withPredefinedHistogram(String name) {
        registry.histogram(name);
        return this;
    }

    public DynamicMetrics newMonitoring() {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        try {
            for (String name : registry.getNames()) {
                ObjectName objectName = objectName(name);
                if (server.isRegistered(objectName)) {
                    server.unregisterMBean(objectName);
                }
            }
        } catch (JMException exc) {
            throw new IllegalStateException(exc);
        }
        JmxReporter.forRegistry(registry).registerWith(server)
                .createsObjectNamesWith((type, domain, name) -> objectName(name)).build().start();
        return new DynamicMetrics(registry);
    }

    private ObjectName objectName(String name) {
        try {
            return new ObjectName(naming.getDomain(), new Hashtable<>(Map.of("type", naming.getType(), "name", name)));
        } catch (JMException exc) {
            throw new IllegalStateException(exc);
        }
    }
}
