/*
 * Checked exception declared by IdProvider's account lookup; carries only a message.
 */
package com.avast.account.client.exception;

/**
 * The ID server failed.
 */
public class IdInternalServerErrorException extends Exception {

    public IdInternalServerErrorException(String message) {
        super(message);
    }
}
