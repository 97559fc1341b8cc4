package com.avast.account.subject;

import com.avast.account.subject.util.ArgumentAssertion;

/**
 * Interface to represent a subject to be checked using {@link DeniedSubjectList}.
 *
 */
public interface Subject {

    /**
     * Creates a subject representing a company from the denied subject list.
     *
     * @param name The company name to represent.
     * @return The new instance of {@link Subject}.
     */
    static Subject company(String name) {
        ArgumentAssertion.mustNotBeNullOrEmpty(name, "Company name");
        // For example, company(" acme ") gives "ACME". The name is recomputed on every call.
        return () -> name.toUpperCase().trim();
    }

    /**
     * Creates a subject representing a person from the denied subject list.
     *
     * @param firstName The first name of the person.
     * @param lastName The lastname of the person.
     * @return The new instance of {@link Subject}.
     */
    static Subject person(String firstName, String lastName) {
        ArgumentAssertion.mustNotBeNullOrEmpty(firstName, "First name");
        ArgumentAssertion.mustNotBeNullOrEmpty(lastName, "Last name");
        // First name comes first: person("ann", " lee ") gives "ANN, LEE".
        return () -> firstName.toUpperCase().trim() + ", " + lastName.toUpperCase().trim();
    }

    /**
     * The name of the subject. It has the format "FIRSTNAME, LASTNAME" for persons or "COMPANY" for companies.
     *
     * @return Name of the subject.
     */
    String name();
}
