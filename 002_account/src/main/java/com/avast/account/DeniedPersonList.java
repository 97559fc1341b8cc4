/*
 * Contract for denied-list lookups by company name, by first and last name, or by a prepared name,
 * each with an optional address.
 */
package com.avast.account;

import com.google.common.base.Optional;

public interface DeniedPersonList {

	DeniedPersonListCheckStatus checkCompany(String companyName, Optional<PotentialDeniedPersonAddress> address);

	DeniedPersonListCheckStatus checkPerson(String firstName, String lastName, Optional<PotentialDeniedPersonAddress> address);

	DeniedPersonListCheckStatus check(String name, Optional<PotentialDeniedPersonAddress> address);

}
