/*
 * Checks that the CSV-backed denied person list answers OK, ADDRESS_NEEDED or DENIED for
 * companies, persons and plain names read from the test list. It also checks that the list marks a
 * meter through the handed-in Monitor for each address request and each denial.
 */
package com.avast.account;

import com.avast.metrics.api.Monitor;
import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Optional;

import java.nio.file.Paths;

import org.junit.Test;

import static com.avast.account.DeniedPersonListCheckStatus.ADDRESS_NEEDED;
import static com.avast.account.DeniedPersonListCheckStatus.DENIED;
import static com.avast.account.DeniedPersonListCheckStatus.OK;
import static org.junit.Assert.assertEquals;

public class CSVDeniedPersonListTest {

    /**
     * Wraps a street and city as the present address the check methods take; Optional.absent()
     * stands for no address.
     */
    private static Optional<PotentialDeniedPersonAddress> at(String street, String city) {
        return Optional.of(new PotentialDeniedPersonAddress(street, city));
    }

    @Test
    public void answersOkAddressNeededOrDeniedAndMarksMeters() throws Exception {
        MetricRegistry registry = new MetricRegistry();
        // Each meter the list asks for by name marks the Dropwizard meter of that name, so the
        // counts can be read back from the registry.
        Monitor monitor = name -> registry.meter(name)::mark;
        String path = Paths.get(getClass().getClassLoader().getResource("denied_persons.txt").toURI()).toString();
        DeniedPersonList list = new CSVDeniedPersonList(path, monitor);

        // A listed company checked without an address answers ADDRESS_NEEDED; with an address the
        // answer turns on the city, whatever the case of the name.
        assertEquals(ADDRESS_NEEDED, list.checkCompany("acme corp", Optional.absent()));
        assertEquals(DENIED, list.checkCompany("Acme Corp", at("9 side st", "dover")));
        assertEquals(OK, list.checkCompany("acme corp", at("9 side st", "boston")));
        assertEquals(DENIED, list.checkPerson("Jane", "Smith", at("4 Elm St", "Austin")));
        // Swapped first and last names match nothing and give OK even without an address.
        assertEquals(OK, list.checkPerson("Smith", "Jane", Optional.absent()));
        assertEquals(ADDRESS_NEEDED, list.check("old corp", Optional.absent()));
        assertEquals(OK, list.check("old corp", at("5 Past Ln", "Salem")));
        assertEquals(OK, list.check("nobody", Optional.absent()));

        // ADDRESS_NEEDED was answered twice (acme corp and old corp without an address) and DENIED
        // twice (acme corp in dover, Jane Smith in Austin).
        assertEquals(2, registry.meter("addressesRequestsCount").getCount());
        assertEquals(2, registry.meter("deniedPeopleCount").getCount());
    }
}
