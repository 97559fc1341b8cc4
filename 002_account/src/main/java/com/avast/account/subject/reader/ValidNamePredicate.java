/*
 * Accepts a row only when its first column is non-null and non-empty; a name made only of spaces
 * still passes.
 */
package com.avast.account.subject.reader;

import java.util.function.Predicate;

public class ValidNamePredicate implements Predicate<String[]> {

    public static final ValidNamePredicate INSTANCE = new ValidNamePredicate();

    @Override
    public boolean test(String[] line) {

        String name = line[0];

        if (name == null || name.isEmpty()) {
            return false;
        }

        return true;
    }
}
