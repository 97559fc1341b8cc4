/*
 * Loads a tab-separated denied-person file into a multimap keyed by name once, at construction,
 * then answers lookups against it. checkCompany and checkPerson build a name and pass it to check,
 * which uppercases it. Only when the name is listed does check hand over to validateAddress, which
 * compares the caller's address with each listed address for that name. The multimap is static, so
 * every instance reads and adds to the same entries. Two meters count requests that need an
 * address and confirmed denials.
 */
package com.avast.account;

import com.avast.metrics.api.Meter;
import com.avast.metrics.api.Monitor;
import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkNotNull;

public class CSVDeniedPersonList implements DeniedPersonList {

	/**
	 * Logger under the fixed name "DeniedPersonList"; validateAddress writes its match results
	 * here.
	 */
	Logger deniedPersonListLogger = LoggerFactory.getLogger("DeniedPersonList");
	Logger logger = LoggerFactory.getLogger(CSVDeniedPersonList.class);

	private static final Multimap<String, PotentialDeniedPersonAddress> deniedPeople = ArrayListMultimap.create();

	private Meter deniedPeopleCount;
	private Meter addressesRequestsCount;

	public CSVDeniedPersonList(String deniedPersonListPath, Monitor monitor) throws IOException {
		checkNotNull(deniedPersonListPath, "Denied person csv path can't be null");
		checkNotNull(monitor, "Monitor can't be null");
		// Fields are tab-separated and may be quoted with double quotes; comment lines and escape
		// characters are not recognised.
		CSVStrategy csvStrategy = new CSVStrategy('\t', '\"', CSVStrategy.COMMENTS_DISABLED, CSVStrategy.ESCAPE_DISABLED, true, true, false, true);

		final String[][] values;
		try (FileReader fileReader = new FileReader(deniedPersonListPath)) {
			final CSVParser csvFileParser = new CSVParser(fileReader, csvStrategy);
			values = csvFileParser.getAllValues();
		}
		// the first row is the header
		for (int i = 1; i < values.length; i++) {
			final String[] line = values[i];
			// Names are stored uppercased, and check uppercases its input too, so lookups ignore
			// case.
			final String name = line[0].toUpperCase();

			// Columns 1 to 5 give the address parts and column 7 the expiration; column 6 is not
			// read. Each data row needs at least eight columns, or indexing throws
			// ArrayIndexOutOfBoundsException.
			final PotentialDeniedPersonAddress potentialDeniedPersonAddress = new PotentialDeniedPersonAddress(
					line[1],
					line[2],
					line[3],
					line[4],
					line[5],
					line[7]
			);
			deniedPeople.put(name, potentialDeniedPersonAddress);
		}

		// Meters are created only after the file has been parsed, so a failing read throws before
		// any meter is registered.
		deniedPeopleCount = monitor.newMeter("deniedPeopleCount");
		addressesRequestsCount = monitor.newMeter("addressesRequestsCount");
	}

	@Override
	public DeniedPersonListCheckStatus checkCompany(String companyName, Optional<PotentialDeniedPersonAddress> address) {
		checkNotNull(companyName, "Company name can't be null");
		return check(companyName, address);
	}

	@Override
	public DeniedPersonListCheckStatus checkPerson(String firstName, String lastName, Optional<PotentialDeniedPersonAddress> address) {
		checkNotNull(firstName, "First name can't be null");
		checkNotNull(lastName, "Last name can't be null");
		// Persons are keyed as "LAST, FIRST": first name "A" and last name "B" give "B, A", which
		// check turns into upper case.
		return check(lastName + ", " + firstName, address);
	}

	@Override
	public DeniedPersonListCheckStatus check(String name, Optional<PotentialDeniedPersonAddress> address) {
		checkNotNull(name, "Name can't be null");

		name = name.toUpperCase();

		// A name that is not listed is OK without looking at the address, even when none was
		// given.
		if (deniedPeople.containsKey(name)) {
			return validateAddress(name, address);
		} else {
			return DeniedPersonListCheckStatus.OK;
		}
	}

	private DeniedPersonListCheckStatus validateAddress(String name, Optional<PotentialDeniedPersonAddress> address) {
		// A listed name can't be decided without an address, so the caller is asked for one and
		// the request meter is marked.
		if (!address.isPresent()) {
			addressesRequestsCount.mark();
			deniedPersonListLogger.info("Denied object found: {}, check address", name);
			return DeniedPersonListCheckStatus.ADDRESS_NEEDED;
		}

		for (PotentialDeniedPersonAddress adr : deniedPeople.get(name)) {
			// The comparison runs from the listed entry's side. Its absent street or city matches
			// anything, but a present one must be present and equal in the request. For example,
			// an entry with only city "PARIS" matches a request with street "MAIN ST" and city
			// "PARIS". Expired entries never deny.
			if (adr.equals(address.get()) && !adr.isExpired()) {
				deniedPeopleCount.mark();
				deniedPersonListLogger.warn("Denied object found: {}, deny access", name);
				return DeniedPersonListCheckStatus.DENIED;
			}
		}

		return DeniedPersonListCheckStatus.OK;
	}

}
