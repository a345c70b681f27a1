package com.thoughtworks.twist.core.license;

/**
 * Turns license keys into licenses. A key becomes a license only when it can be verified; no key
 * format is known here, so no key can be, and every key gives the null license.
 */
public class LicenseFactory {

	/**
	 * Built once, so getNullLicense always hands out this same instance and identity comparison
	 * with it holds.
	 */
	private static final License NULL_LICENSE = new License(null, null);

	/**
	 * The license of a key the user typed in.
	 */
	public static License createLicense(String licenseKey) {
		// A typed key is read exactly like a stored one, so both give the same license.
		return parseLicense(licenseKey);
	}

	/**
	 * The license of a stored key; an empty, unknown or unverifiable key gives the null license.
	 */
	public static License parseLicense(String licenseKey) {
		return getNullLicense();
	}

	/**
	 * The one license that stands for "no license": callers compare against it by identity.
	 */
	public static License getNullLicense() {
		return NULL_LICENSE;
	}
}
