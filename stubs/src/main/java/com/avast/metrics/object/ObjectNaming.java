// Stand-in for the metrics library's JMX naming (stubs/, see README): the domain and type metrics are published under.
package com.avast.metrics.object;

public final class ObjectNaming {

    private final String domain;
    private final String type;

    private ObjectNaming(String domain, String type) {
        this.domain = domain;
        this.type = type;
    }

    public static ObjectNaming forDomain(String domain) {
        return new ObjectNaming(domain, null);
    }

    public ObjectNaming withType(String type) {
        return new ObjectNaming(domain, type);
    }

    public String getDomain() {
        return domain;
    }

    public String getType() {
        return type;
    }
}
