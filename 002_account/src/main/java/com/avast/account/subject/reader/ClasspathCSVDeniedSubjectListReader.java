/*
 * Supplies the CSV rows from a resource found through this class's class loader, by default a
 * fixed file name on the classpath. Parsing and filtering come from the parent reader.
 */
package com.avast.account.subject.reader;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads denied subject list from the CSV file located in the classpath.
 */
public final class ClasspathCSVDeniedSubjectListReader extends CSVDeniedSubjectListReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClasspathCSVDeniedSubjectListReader.class);
    private static final String DEFAULT_FILE_NAME = "local_denied_person_list.txt";

    private final String filename;

    public ClasspathCSVDeniedSubjectListReader() {
        this(DEFAULT_FILE_NAME);
    }

    public ClasspathCSVDeniedSubjectListReader(String filename) {

        super();
        this.filename = filename;
    }

    /*
     * (non-Javadoc)
     * @see com.avast.account.subject.reader.CSVDeniedSubjectListReader#input()
     */
    @Override
    InputStream input() {

        LOGGER.debug("CSV file is about to be loaded from classpath file {}", filename);

        // A missing resource yields null. CSVReader.from then throws IllegalArgumentException
        // during read, not a DeniedSubjectListException; the fallback decorator still catches it
        // as an Exception.
        return getClass().getClassLoader().getResourceAsStream(filename);
    }
}
