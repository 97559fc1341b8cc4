/*
 * Builds a denied subject list from tab-separated rows that a subclass supplies as a byte stream.
 * read opens the stream through input and parses it with CSVReader. It keeps only rows with a
 * non-empty first column and an unexpired eighth column, and maps each kept row to a subject. The
 * result is wrapped in a cached and then a monitoring list. I/O failures while opening or reading
 * surface as DeniedSubjectListException.
 */
package com.avast.account.subject.reader;

import com.avast.account.subject.Address;
import com.avast.account.subject.CachedDeniedSubjectList;
import com.avast.account.subject.DeniedSubject;
import com.avast.account.subject.DeniedSubjectList;
import com.avast.account.subject.DeniedSubjectListException;
import com.avast.account.subject.MonitoringDeniedSubjectList;
import com.avast.account.subject.csv.CSVReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Reads denied subject list from a CSV input provided by a subclass.
 */
abstract class CSVDeniedSubjectListReader implements DeniedSubjectListReader {

    /**
     * Both predicates are shared singletons fixed at construction.
     */
    private final Predicate<String[]> expirationPredicate;
    private final Predicate<String[]> namePredicate;

    public CSVDeniedSubjectListReader() {

        super();
        this.expirationPredicate = NotExpiredSubjectPredicate.INSTANCE;
        this.namePredicate = ValidNamePredicate.INSTANCE;
    }

    @Override
    public final DeniedSubjectList read() throws DeniedSubjectListException {

        final Collection<DeniedSubject> subjects = new ArrayList<>();
        final InputStream input = this.openInput();

        // The name check runs first, so the expiration column is parsed only for rows that have a
        // name; such rows must have at least eight columns.
        readFile(input, line -> {

            if (!namePredicate.test(line)) {
                return;
            }

            if (!expirationPredicate.test(line)) {
                return;
            }

            subjects.add(subject(line));
        });

        return new MonitoringDeniedSubjectList(new CachedDeniedSubjectList(subjects));
    }

    private void readFile(InputStream input, Consumer<String[]> consumer) throws DeniedSubjectListException {

        // The stream is closed here once every row has been consumed, whatever the subclass
        // returned.
        try (InputStream stream = input) {
            CSVReader.from(stream).read(consumer);
        } catch (IOException exc) {
            throw new DeniedSubjectListException(exc);
        }
    }

    private DeniedSubject subject(String[] line) {
        // Columns 0, 1 and 2 become name, street and city; other columns are ignored.
        return DeniedSubject.deniedSubject().name(line[0]).address(Address.address().street(line[1]).city(line[2])).get();
    }

    private InputStream openInput() throws DeniedSubjectListException {

        try {
            return input();
        } catch (IOException exc) {
            throw new DeniedSubjectListException(exc);
        }
    }

    /**
     * The returned stream is closed by readFile once parsing ends.
     */
    abstract InputStream input() throws IOException;
}
