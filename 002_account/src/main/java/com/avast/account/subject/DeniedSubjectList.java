package com.avast.account.subject;

import com.avast.account.subject.reader.ClasspathCSVDeniedSubjectListReader;
import com.avast.account.subject.reader.DeniedSubjectListReaderWithFallbackDecorator;
import com.avast.account.subject.reader.FilesystemCSVDeniedSubjectListReader;
import com.avast.account.subject.reader.OnlineCSVDeniedSubjectListReader;
import com.avast.account.subject.util.ArgumentAssertion;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Interface for checking if a {@link Subject} or {@link Subject} with {@link Address} are denied.
 *
 */
public interface DeniedSubjectList {

    /**
     * Return a denied subject list loading CSV file from classpath.
     *
     * @return List instance with {@link DeniedSubject} loaded from classpath.
     * @throws DeniedSubjectListException When reading the file fails.
     */
    static DeniedSubjectList classpath() throws DeniedSubjectListException {
        return new ClasspathCSVDeniedSubjectListReader().read();
    }

    /**
     * Return a denied subject list loading CSV file from classpath.
     *
     * @param filename Classpath filename with denied subjects.
     * @return Subject list with {@link DeniedSubject} loaded from classpath.
     * @throws DeniedSubjectListException When reading the file fails.
     */
    static DeniedSubjectList classpath(String filename) throws DeniedSubjectListException {
        ArgumentAssertion.mustNotBeNullOrEmpty(filename, "Filename");
        return new ClasspathCSVDeniedSubjectListReader(filename).read();
    }

    /**
     * Return a denied subject list loading CSV file from the Internet.
     *
     * @return Subject list with {@link DeniedSubject} loaded from the Internet.
     * @throws DeniedSubjectListException When reading the file fails.
     */
    static DeniedSubjectList online() throws DeniedSubjectListException {
        return new OnlineCSVDeniedSubjectListReader().read();
    }

    /**
     * Return a subject list loading CSV file from the Internet. Uses provided url
     *
     * @param url URL pointing to a CSV file with subjects.
     * @return Denied subject with {@link DeniedSubject} loaded from the Internet.
     * @throws DeniedSubjectListException When reading the file fails.
     */
    static DeniedSubjectList online(String url) throws DeniedSubjectListException {
        ArgumentAssertion.mustNotBeNullOrEmpty(url, "Url");
        return new OnlineCSVDeniedSubjectListReader(url).read();
    }

    /**
     * Return a denied subject list loading CSV file from the system. Must be a valid file.
     *
     * @param filePath Path to the CSV file.
     * @return Subject list with {@link DeniedSubject} loaded from the filesystem.
     * @throws DeniedSubjectListException When reading the file fails.
     */
    static DeniedSubjectList filesystem(Path filePath) throws DeniedSubjectListException {
        ArgumentAssertion.mustNotBeNull(filePath, "File path");

        // A missing path or a directory fails here with IllegalArgumentException before any
        // reading is attempted.
        if (!Files.isRegularFile(filePath)) {
            throw new IllegalArgumentException("File path must lead to a file.");
        }

        return new FilesystemCSVDeniedSubjectListReader(filePath).read();
    }

    /**
     * Return a denied subject list loading CSV file from the Internet with fallback from Classpath if loading from the
     * Internet fails.
     *
     * @return Denied subject list with {@link DeniedSubject}.
     * @throws DeniedSubjectListException When reading the file fails.
     */
    static DeniedSubjectList onlineOrClasspath() throws DeniedSubjectListException {
        // Per the docs above, the classpath copy is read only if the online read fails.
        return new DeniedSubjectListReaderWithFallbackDecorator(
                new OnlineCSVDeniedSubjectListReader(),
                new ClasspathCSVDeniedSubjectListReader()
        ).read();
    }

    /**
     * Return a denied subject list loading CSV file from the Internet with fallback from filesystem if loading from the
     * Internet fails. Filesystem CSV file for fallback must be a valid file.
     *
     * @param filePath Path to the fallback CSV file.
     * @return Subject list with {@link DeniedSubject} loaded from the Internet or fallback to filesystem.
     * @throws DeniedSubjectListException When reading the file fails.
     */
    static DeniedSubjectList onlineOrFilesystem(Path filePath) throws DeniedSubjectListException {
        ArgumentAssertion.mustNotBeNull(filePath, "File path");

        // The fallback file is validated before the online attempt, so a bad path fails even when
        // online loading would work.
        if (!Files.isRegularFile(filePath)) {
            throw new IllegalArgumentException("File path must lead to a file.");
        }

        return new DeniedSubjectListReaderWithFallbackDecorator(
                new OnlineCSVDeniedSubjectListReader(),
                new FilesystemCSVDeniedSubjectListReader(filePath)
        ).read();
    }

    /**
     * Check if the {@link Subject} is denied. It only checks the name, property {@link Address} of the {@link
     * DeniedSubject} is ignored.
     *
     * @param subject Subject to be checked.
     * @return True if a denied subject with provided name exists. False otherwise.
     */
    boolean isSubjectDenied(Subject subject);

    /**
     * Check if the {@link Subject} is denied. It only checks the name and the address from {@link DeniedSubject}.
     *
     * @param subject Subject to be checked.
     * @param address The address to be checked.
     * @return True when a denied subject with the subject name and a matching address exists.
     */
    boolean isSubjectDenied(Subject subject, Address address);

    /**
     * Returns the number of stored denied subjects.
     *
     * @return number of denied subjects.
     */
    int numberOfSubjects();
}
