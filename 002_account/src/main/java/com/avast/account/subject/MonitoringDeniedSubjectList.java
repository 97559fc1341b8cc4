/*
 * Wraps another DeniedSubjectList and publishes JMX metrics for each check. Name-only checks and
 * name-with-address checks each get their own request meter, a meter for checks answered true, and
 * a duration histogram. Each check runs the wrapped call inside measureHistogram, then marks
 * meters based on the result. numberOfSubjects passes straight through without metrics.
 */
package com.avast.account.subject;

import com.avast.account.subject.util.ArgumentAssertion;
import com.avast.metrics.object.ObjectNaming;
import com.avast.metrics.object.dropwizard.JmxObjectMetrics;
import com.avast.metrics.object.dynamic.DynamicMetrics;

import java.util.function.Supplier;

/**
 * Monitoring decorator for {@link DeniedSubjectList} publishing numbers to JMX.
 *
 */
public final class MonitoringDeniedSubjectList implements DeniedSubjectList {

    private final DeniedSubjectList decorated;
    private final DynamicMetrics monitoring;

    public MonitoringDeniedSubjectList(final DeniedSubjectList deniedSubjectList) {
        ArgumentAssertion.mustNotBeNull(deniedSubjectList, "Denied subject list");

        this.decorated = deniedSubjectList;
        // The meter and histogram names declared here are the exact strings later passed to
        // markMeter and updateDuration.
        this.monitoring = new JmxObjectMetrics()
                .general()
                .namingObject(ObjectNaming.forDomain("com.avast.account").withType("DeniedSubjectList"))
                .withPredefinedMeter("deniedSubjectRequestCount")
                .withPredefinedMeter("deniedSubjectWithAddressRequestCount")
                .withPredefinedMeter("deniedSubjectCount")
                .withPredefinedMeter("deniedSubjectWithAddressCount")
                .withPredefinedHistogram("deniedSubjectRequestHistogram")
                .withPredefinedHistogram("deniedSubjectWithAddressHistogram")
                .newMonitoring();
    }

    @Override
    public boolean isSubjectDenied(Subject subject) {
        final boolean isDenied = measureHistogram("deniedSubjectRequestHistogram", () -> {
            return decorated.isSubjectDenied(subject);
        });
        if (isDenied) {
            monitoring.markMeter("deniedSubjectCount");
        }
        // Marked after the call returns, so a check that throws updates neither the meters nor the
        // histogram.
        monitoring.markMeter("deniedSubjectRequestCount");
        return isDenied;
    }

    private <T> T measureHistogram(final String histogramName, Supplier<T> block) {
        // Times with wall-clock milliseconds, so a lookup shorter than a millisecond can record 0.
        final long startTime = System.currentTimeMillis();
        final T result = block.get();
        final long endTime = System.currentTimeMillis();
        // The duration is recorded only when block.get returns normally.
        monitoring.updateDuration(histogramName, (endTime - startTime));
        return result;
    }

    @Override
    public boolean isSubjectDenied(Subject subject, Address address) {
        final boolean isDenied = measureHistogram("deniedSubjectWithAddressHistogram", () -> {
            return decorated.isSubjectDenied(subject, address);
        });
        if (isDenied) {
            monitoring.markMeter("deniedSubjectWithAddressCount");
        }
        monitoring.markMeter("deniedSubjectWithAddressRequestCount");
        return isDenied;
    }

    @Override
    public int numberOfSubjects() {
        return decorated.numberOfSubjects();
    }
}
