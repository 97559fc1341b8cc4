/*
 * Session handle carrying an id, an optional version and an invalidation flag.
 */
package com.avast.account.client.web;

public interface Session {

    boolean isInvalid();

    void invalidate();

    String getSessionId();

    Long getVersion();
}
