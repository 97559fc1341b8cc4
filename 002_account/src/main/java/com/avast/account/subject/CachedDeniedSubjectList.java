/*
 * Keeps denied subjects in memory in a multimap keyed by their exact name() string, filled once
 * from the constructor's iterable. Name-only checks look for the key, while address checks scan
 * the entries under that name. Matching is by exact string, so subject names must be in the same
 * form as the stored names, such as the uppercased, trimmed form that Subject's factories produce.
 */
package com.avast.account.subject;

import com.avast.account.subject.util.ArgumentAssertion;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An in-memory cached implementation of {@link DeniedSubjectList} for better search performance.
 *
 */
public final class CachedDeniedSubjectList implements DeniedSubjectList {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeniedSubjectList.class);

    /**
     * Duplicates are kept: ArrayListMultimap stores every put, so two entries with an equal name
     * and address count twice.
     */
    private final Multimap<String, DeniedSubject> subjectsByName = ArrayListMultimap.create();

    public CachedDeniedSubjectList(Iterable<DeniedSubject> subjects) {
        subjects.forEach(subject -> subjectsByName.put(subject.name(), subject));
    }

    @Override
    public boolean isSubjectDenied(Subject subject) {
        ArgumentAssertion.mustNotBeNull(subject, "Subject");

        boolean result = subjectsByName.containsKey(subject.name());
        LOGGER.debug("Subject {} has been found as denied: {}.", subject.name(), result);
        return result;
    }

    @Override
    public boolean isSubjectDenied(Subject subject, Address address) {
        ArgumentAssertion.mustNotBeNull(subject, "Subject");
        ArgumentAssertion.mustNotBeNull(address, "Address");

        // Any entry with the same name whose address is a wildcard or equals the given one counts as denied.
        boolean result = subjectsByName.get(subject.name()).stream().anyMatch(sub -> sub.address() == null || sub.address().equals(address));
        LOGGER.debug("Subject {} with address {} has been found as denied: {}", subject.name(), address, result);
        return result;
    }

    @Override
    public int numberOfSubjects() {
        // Counts entries, not distinct names: one name listed with two addresses gives 2.
        return subjectsByName.size();
    }
}
