package com.avast.account.client.exception;

/**
 * The session is unknown or logged out on the ID server.
 */
public class IdTicketExpiredException extends Exception {

    public IdTicketExpiredException(String message) {
        super(message);
    }
}
