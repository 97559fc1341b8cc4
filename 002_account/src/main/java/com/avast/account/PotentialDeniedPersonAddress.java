/*
 * Holds an address of a listed party in a normalised form. Null or empty parts become absent, text
 * parts other than the postal code are uppercased, and the expiration text is parsed as
 * month/day/year. equals matches only on street and city and treats parts absent on the receiving
 * side as wildcards, so a.equals(b) and b.equals(a) can differ. isExpired lets a listed entry stop
 * counting once its date has passed.
 */
package com.avast.account;

import com.google.common.base.Optional;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PotentialDeniedPersonAddress {

    private Optional<String> street;
    private Optional<String> city;
    private Optional<String> state;
    private Optional<String> country;
    private Optional<String> postalCode;
    private Optional<DateTime> expiration;

    public PotentialDeniedPersonAddress(String street, String city, String state, String country, String postalCode, String expiration) {
        this.street = isNotBlank(street) ? Optional.of(street.toUpperCase()) : Optional.<String>absent();
        this.city = isNotBlank(city) ? Optional.of(city.toUpperCase()) : Optional.<String>absent();
        this.state = isNotBlank(state) ? Optional.of(state.toUpperCase()) : Optional.<String>absent();
        this.country = isNotBlank(country) ? Optional.of(country.toUpperCase()) : Optional.<String>absent();
        this.postalCode = isNotBlank(postalCode) ? Optional.of(postalCode) : Optional.<String>absent();

        DateTimeFormatter dateStringFormat = DateTimeFormat.forPattern("MM/dd/yyyy");
        // Joda-Time throws IllegalArgumentException when a non-empty expiration doesn't fit the
        // MM/dd/yyyy pattern.
        this.expiration = isNotBlank(expiration) ? Optional.of(dateStringFormat.parseDateTime(expiration)) : Optional.<DateTime>absent();
    }

    /**
     * Only null and "" count as blank; a string of spaces is kept as a present value.
     */
    private boolean isNotBlank(String string) {
        return string != null && !string.isEmpty();
    }

    /**
     * Two-part form for request addresses: state, country, postal code and expiration stay absent,
     * so such an address never expires.
     */
    public PotentialDeniedPersonAddress(String street, String city) {
        this(street, city, null, null, null, null);
    }

    /**
     * An absent date never expires. A present one counts as expired from the instant it is no
     * longer after the current time, so a date parsed to midnight expires at that midnight.
     */
    public boolean isExpired() {
        if (expiration.isPresent()) {
            if (expiration.get().isAfterNow()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PotentialDeniedPersonAddress that = (PotentialDeniedPersonAddress) o;

        // A street absent here matches any street in o, including none; a street present here
        // requires o to have the same street.
        if (street.isPresent()) {
            if (that.street.isPresent()) {
                if (!street.get().equals(that.street.get())) {
                    return false;
                }
            } else {
                return false;
            }
        }

        if (city.isPresent()) {
            if (that.city.isPresent()) {
                if (!city.get().equals(that.city.get())) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }
}
