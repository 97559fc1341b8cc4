/*
 * Turns tab-separated text into rows of strings. It either hands every row after the first to a
 * caller-supplied consumer, or collects converted rows into a collection. The static factories
 * check the source for null and wrap it. Each read call then builds a fresh parser over that one
 * reader, pulls all rows into memory and drops the header row. The reader is never closed here;
 * the caller owns it.
 */
package com.avast.account.subject.csv;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVStrategy;

public final class CSVReader {

    public static CSVReader from(InputStream inputStream) {

        if (inputStream == null) {
            throw new IllegalArgumentException("Input stream must not be null.");
        }

        // No charset is given, so bytes are decoded with the platform default charset.
        return from(new InputStreamReader(inputStream));
    }

    public static CSVReader from(Reader reader) {

        if (reader == null) {
            throw new IllegalArgumentException("Reader must not be null.");
        }

        return new CSVReader(reader);
    }

    private final Reader reader;

    private CSVReader(Reader reader) {
        this.reader = reader;
    }

    /**
     * Reads the source to its end, so a second call on the same instance sees only what the reader
     * has left.
     */
    public void read(final Consumer<String[]> consumer) throws IOException {

        CSVParser parser = parser(reader);
        notifyConsumer(parser, consumer);
    }

    public <T> Collection<T> read(final Function<String[], T> converter) throws IOException {
        return read(converter, ArrayList::new);
    }

    /**
     * Each row passes through the converter in file order and is added to the supplied collection,
     * so a set supplier drops rows that convert to equal values.
     */
    public <T> Collection<T> read(final Function<String[], T> converter, Supplier<Collection<T>> collectionSupplier) throws IOException {

        final Collection<T> result = collectionSupplier.get();

        this.read(line -> {
            result.add(converter.apply(line));
        });

        return result;
    }

    private CSVParser parser(Reader reader) {
        // Uses a tab delimiter, a double-quote encapsulator and no comment or escape character.
        // The flags trim whitespace around values, leave unicode escapes uninterpreted and skip
        // empty lines.
        CSVStrategy csvStrategy = new CSVStrategy('\t', '"', CSVStrategy.COMMENTS_DISABLED, CSVStrategy.ESCAPE_DISABLED, true, true,
                false, true);
        return new CSVParser(reader, csvStrategy);
    }

    private void notifyConsumer(CSVParser parser, Consumer<String[]> consumer) throws IOException {

        // All rows are held in memory before any reaches the consumer; for an input of three rows
        // the consumer is called twice.
        String[][] values = parser.getAllValues();

        // The first row is the header
        Arrays.stream(values).skip(1).forEach(consumer);
    }
}
