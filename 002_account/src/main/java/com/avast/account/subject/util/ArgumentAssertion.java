/*
 * Argument checks that throw IllegalArgumentException through Guava's Preconditions, with the
 * given name placed in the message.
 */
package com.avast.account.subject.util;

import com.google.common.base.Preconditions;

import java.util.Collection;

public final class ArgumentAssertion {

    public static void mustNotBeNullOrEmpty(String value, String name) {
        // The value is trimmed before the empty check, so a value of only spaces fails.
        Preconditions.checkArgument(value != null && !value.trim().isEmpty(), name + " must not be null or empty.");
    }

    public static void mustNotBeNullOrEmpty(Collection<?> value, String name) {
        // A collection fails when it is null or has no elements; its elements are not checked.
        Preconditions.checkArgument(value != null && value.size() != 0, name + " must not be null or empty.");
    }

    public static void mustNotBeNull(Object value, String name) {
        Preconditions.checkArgument(value != null, name + " must not be null.");
    }

    public static void mustNotBeNegative(long value, String name) {
        // Zero passes; only values below zero fail.
        Preconditions.checkArgument(value >= 0, name + " must not be negative.");
    }
}
