/*
 * An immutable licensee and key pair returned by the license prompts. CANCELLED is a sentinel that
 * callers detect by identity.
 */
package com.thoughtworks.twist.eclipse.ui.license;

public class LicenseData {
	private final String licensee;
	private final String licenseKey;
	/**
	 * Both of its fields are non-blank, so isEmptyOrNull is false for the sentinel, and only an
	 * identity check spots it.
	 */
	public static final LicenseData CANCELLED = new LicenseData("Cancel", "Cancel");

	public LicenseData(String licensee, String licenseKey) {
		this.licensee = licensee;
		this.licenseKey = licenseKey;
	}

	public String toString() {
		return "Licensed to: " + getLicensee() + ", license key: "
				+ getLicenseKey();
	}

	public boolean isEmptyOrNull() {
		return isEmptyOrNull(getLicensee()) || isEmptyOrNull(getLicenseKey());
	}

	private static boolean isEmptyOrNull(String string) {
		// Trims first, so a value made only of spaces counts as empty.
		return (string == null || "".equals(string.trim()));
	}

	public String getLicensee() {
		return licensee;
	}

	public String getLicenseKey() {
		return licenseKey;
	}
}
