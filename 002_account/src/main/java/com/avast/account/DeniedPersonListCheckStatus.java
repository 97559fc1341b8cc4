/*
 * Outcome of a check: allowed, denied, or address required to decide.
 */
package com.avast.account;

public enum DeniedPersonListCheckStatus {
	OK,
	DENIED,
	ADDRESS_NEEDED
}
