package com.avast.account.subject.reader;

import com.avast.account.subject.DeniedSubjectList;
import com.avast.account.subject.DeniedSubjectListException;

/**
 * Reads denied subject list.
 */
public interface DeniedSubjectListReader {

    /**
     * Reads the list.
     *
     * @return denied subject list.
     * @throws DeniedSubjectListException if the list cannot be loaded.
     */
    DeniedSubjectList read() throws DeniedSubjectListException;
}
