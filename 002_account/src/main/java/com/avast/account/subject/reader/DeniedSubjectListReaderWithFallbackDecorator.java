package com.avast.account.subject.reader;

import com.avast.account.subject.DeniedSubjectList;
import com.avast.account.subject.DeniedSubjectListException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decorates a denied subject list reader with a fallback reader, which will be used if the first instance cannot be loaded.
 */
public final class DeniedSubjectListReaderWithFallbackDecorator implements DeniedSubjectListReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeniedSubjectListReaderWithFallbackDecorator.class);

    private final DeniedSubjectListReader decorated;
    private final DeniedSubjectListReader fallback;

    /**
     * Creates a decorator.
     *
     * @param decorated first instance of the denied subject list reader.
     * @param fallback fallback instance of the denied subject list reader.
     */
    public DeniedSubjectListReaderWithFallbackDecorator(DeniedSubjectListReader decorated, DeniedSubjectListReader fallback) {

        this.decorated = decorated;
        this.fallback = fallback;
    }

    /*
     * (non-Javadoc)
     * @see com.avast.account.subject.reader.DeniedSubjectListReader#read()
     */
    @Override
    public DeniedSubjectList read() throws DeniedSubjectListException {

        try {
            LOGGER.debug("A first instance reader is about to be used for reading denied subject list: {}", decorated.getClass().getName());
            return decorated.read();
        } catch (Exception exc) {
            LOGGER.warn("Reading from the first instance reader failed, a fallback is about to be used: {}", fallback.getClass().getName());
            LOGGER.warn("Cause of the first instance reader failure.", exc);

            // If the fallback also fails with DeniedSubjectListException, the first failure is
            // attached as suppressed. Unchecked exceptions from the fallback propagate without it.
            try {
                return fallback.read();
            } catch (DeniedSubjectListException exc2) {
                exc2.addSuppressed(exc);
                throw exc2;
            }
        }
    }
}
