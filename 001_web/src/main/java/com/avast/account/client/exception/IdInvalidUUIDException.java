package com.avast.account.client.exception;

/**
 * The session id is not a UUID.
 */
public class IdInvalidUUIDException extends Exception {

    public IdInvalidUUIDException(String message) {
        super(message);
    }
}
