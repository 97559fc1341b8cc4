/*
 * Keeps a row whose eighth column is empty or holds a month/day/year date later than today.
 */
package com.avast.account.subject.reader;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.Predicate;

final class NotExpiredSubjectPredicate implements Predicate<String[]> {

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    public static final Predicate<String[]> INSTANCE = new NotExpiredSubjectPredicate();

    private NotExpiredSubjectPredicate() {
    }

    @Override
    public boolean test(String[] line) {

        String expirationString = line[7];

        if (expirationString.isEmpty()) {
            return true;
        }

        // Uses the system clock and default time zone. isBefore is strict, so a row expiring today
        // is dropped. A malformed date throws DateTimeParseException out of read.
        return LocalDate.now().isBefore(expiration(expirationString));
    }

    private LocalDate expiration(String expirationString) {

        return LocalDate.parse(expirationString, DATE_FORMAT);
    }
}
