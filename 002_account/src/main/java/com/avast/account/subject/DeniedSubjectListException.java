package com.avast.account.subject;

/**
 * When the denied subject processing fails due to an unexpected exception
 * of any kind thrown during excercising the method of implementation.
 *
 */
public class DeniedSubjectListException extends Exception {

    /**
     * Wraps provided cause into a new exception instance.
     *
     * @param cause Exception of any kind.
     */
    public DeniedSubjectListException(Exception cause) {
        super(cause);
    }
}
