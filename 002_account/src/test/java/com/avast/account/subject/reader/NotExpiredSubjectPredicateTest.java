/*
 * Checks that a row with an empty expiration never expires, and that a dated row counts as expired
 * from its expiration day on.
 */
package com.avast.account.subject.reader;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotExpiredSubjectPredicateTest {

    private static boolean notExpired(String expiration) {
        // The expiration sits at column index 7, written MM/dd/yyyy as day() builds it.
        return NotExpiredSubjectPredicate.INSTANCE.test(new String[] {"ACME", "", "", "", "", "", "", expiration});
    }

    private static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
    }

    @Test
    public void rowExpiresOnItsExpirationDay() {
        assertTrue(notExpired(""));
        assertTrue(notExpired(day(1)));
        // Today's date already counts as expired.
        assertFalse(notExpired(day(0)));
    }
}
