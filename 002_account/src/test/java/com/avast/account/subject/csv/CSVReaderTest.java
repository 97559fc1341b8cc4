/*
 * Checks that CSVReader skips the header row and blank lines, and trims and unquotes fields. It
 * also checks that rows can be handed to a consumer, mapped into a list in order, or collected
 * into a supplied collection.
 */
package com.avast.account.subject.csv;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CSVReaderTest {

    /**
     * Tab-separated input with a header, a padded field, a quoted field and an empty line.
     */
    private static final String INPUT = "Name\tCity\n b \t\"New York\"\n\na\tBoston\n";

    @Test
    public void skipsHeaderAndHandsOnEveryOtherRowTrimmed() throws Exception {
        List<String> rows = new ArrayList<>();
        CSVReader.from(new StringReader(INPUT)).read((String[] row) -> {
            rows.add(Arrays.toString(row));
        });
        assertEquals(Arrays.asList("[b, New York]", "[a, Boston]"), rows);

        assertEquals(Arrays.asList("b", "a"), CSVReader.from(new StringReader(INPUT)).read((String[] row) -> row[0]));
        assertEquals(new TreeSet<>(Arrays.asList("a", "b")),
                CSVReader.from(new StringReader(INPUT)).read(row -> row[0], TreeSet::new));
    }
}
