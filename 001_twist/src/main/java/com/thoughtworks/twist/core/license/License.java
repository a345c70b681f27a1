package com.thoughtworks.twist.core.license;

import java.util.Date;

/**
 * A license read from a license key: whom it is for and the last day it is valid. Licenses come
 * from LicenseFactory.
 */
public class License {

	private final String licensee;
	private final Date expiresOn;

	License(String licensee, Date expiresOn) {
		this.licensee = licensee;
		this.expiresOn = expiresOn;
	}

	/**
	 * Null for the null license, which has no expiry date.
	 */
	public Date expiresOn() {
		return expiresOn;
	}

	/**
	 * Valid for its own licensee up to and including the expiry date; a license without licensee
	 * or expiry date (the null license) is valid on no date.
	 */
	public boolean isValidOn(Date date, String licensee) {
		// Checked first so the null license never reaches equals or after with a null field.
		if (this.licensee == null || expiresOn == null) {
			return false;
		}
		// "!after" lets the expiry instant itself pass. Date compares instants, so any later
		// moment counts as past the expiry.
		return this.licensee.equals(licensee) && !date.after(expiresOn);
	}
}
