package com.avast.account.subject;

import com.avast.account.subject.util.ArgumentAssertion;

import java.util.Objects;

/**
 * Representation of a denied subject to be used in {@link DeniedSubjectList}.
 *
 */
public class DeniedSubject {

    private final String name;
    private final Address address;

    /**
     * Creates new builder for {@link DeniedSubject}.
     *
     * @return Newly created {@link Builder}.
     */
    public static Builder deniedSubject() {
        return new Builder();
    }

    private DeniedSubject(final Builder builder) {
        this.name = builder.name;
        this.address = builder.address;
    }

    /**
     * The name of the subject. It can be a name of a company or a person in the format "firstname, lastname".
     *
     * @return Subject name or identificator.
     */
    public String name() {
        return name;
    }

    /**
     * Address of the denied subject to check.
     *
     * @return The address of the denied subject or null if the address is a wildcard.
     */
    public Address address() {
        return address;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        }

        final DeniedSubject that = (DeniedSubject) obj;
        if (!name().equals(that.name())) {
            return false;
        }
        return Objects.equals(address(), that.address());
    }

    @Override
    public int hashCode() {
        // Combines name and address in the same way equals compares them, so equal subjects hash
        // alike.
        int result = 17;
        result = result * 37 + name().hashCode();
        result = result * 37 + Objects.hashCode(address());
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder("DeniedSubject[")
                .append(name()).append(",").append(address()).append("]").toString();
    }

    /**
     * A builder for a {@link DeniedSubject}.
     *
     */
    public static final class Builder {

        String name;
        Address address;

        /**
         * Adds the name of the denied subject.
         *
         * @param name The name of the denied subject.
         * @return The builder itself for a chaining.
         * @see DeniedSubject#name()
         */
        public Builder name(String name) {
            // Rejects null or empty names before they are stored.
            ArgumentAssertion.mustNotBeNullOrEmpty(name, "Denied subject name");
            this.name = name;
            return this;
        }

        /**
         * Adds the address of the denied subject if set by using a {@link Builder}. If you do not set this field,
         * it will be considered a wildcard.
         *
         * @param addressBuilder The builder of the denied subject's address.
         * @return The builder itself for a chaining.
         * @see DeniedSubject#address()
         */
        public Builder address(Address.Builder addressBuilder) {
            ArgumentAssertion.mustNotBeNull(addressBuilder, "Address builder");
            // The address is built at this call from the builder's current state.
            this.address = addressBuilder.get();
            return this;
        }

        /**
         * Creates a new instance of a {@link DeniedSubject} using this builder.
         *
         * @return New {@link DeniedSubject} instance.
         */
        public DeniedSubject get() {
            return new DeniedSubject(this);
        }
    }
}
