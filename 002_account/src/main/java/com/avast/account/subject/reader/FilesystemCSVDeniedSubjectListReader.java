/*
 * Supplies the CSV rows from a file at a given path, leaving parsing and filtering to the parent
 * reader.
 */
package com.avast.account.subject.reader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads denied subject list from the CSV file located in the filesystem.
 */
public final class FilesystemCSVDeniedSubjectListReader extends CSVDeniedSubjectListReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(FilesystemCSVDeniedSubjectListReader.class);

    private final Path filePath;

    public FilesystemCSVDeniedSubjectListReader(Path filePath) {

        super();
        this.filePath = filePath;
    }

    /*
     * (non-Javadoc)
     * @see com.avast.account.subject.reader.CSVDeniedSubjectListReader#input()
     */
    @Override
    InputStream input() throws IOException {

        LOGGER.debug("CSV file is about to be loaded from file {}", filePath);

        // The file is opened again on every read, so changes to it show up on the next call. A
        // missing or unreadable file throws an IOException, which openInput wraps in
        // DeniedSubjectListException.
        return Files.newInputStream(filePath);
    }
}
