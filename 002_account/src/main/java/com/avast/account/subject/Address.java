package com.avast.account.subject;

import com.avast.account.subject.util.ArgumentAssertion;

import java.util.Objects;

/**
 * Address of a {@link DeniedSubject}, or an address to check with {@link DeniedSubjectList}. Street and city are kept
 * upper-cased and trimmed, as {@link Subject} keeps names, so comparison ignores case.
 *
 */
public final class Address {

    private final String street;
    private final String city;

    /**
     * Creates new builder for {@link Address}.
     *
     * @return Newly created {@link Builder}.
     */
    public static Builder address() {
        return new Builder();
    }

    private Address(final Builder builder) {
        this.street = builder.street;
        this.city = builder.city;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        }

        final Address that = (Address) obj;
        return Objects.equals(street, that.street) && Objects.equals(city, that.city);
    }

    @Override
    public int hashCode() {
        return Objects.hash(street, city);
    }

    @Override
    public String toString() {
        return new StringBuilder("Address[")
                .append(street).append(",").append(city).append("]").toString();
    }

    /**
     * A builder for an {@link Address}.
     *
     */
    public static final class Builder {

        String street;
        String city;

        /**
         * Adds the street of the address.
         *
         * @param street The street, with the house number.
         * @return The builder itself for a chaining.
         */
        public Builder street(String street) {
            ArgumentAssertion.mustNotBeNull(street, "Street");
            this.street = street.toUpperCase().trim();
            return this;
        }

        /**
         * Adds the city of the address.
         *
         * @param city The city.
         * @return The builder itself for a chaining.
         */
        public Builder city(String city) {
            ArgumentAssertion.mustNotBeNull(city, "City");
            this.city = city.toUpperCase().trim();
            return this;
        }

        /**
         * Creates a new instance of an {@link Address} using this builder.
         *
         * @return New {@link Address} instance.
         */
        public Address get() {
            return new Address(this);
        }
    }
}
