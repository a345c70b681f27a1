package com.thoughtworks.twist.core.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Date;

import org.junit.Test;

public class LicenseFactoryTest {

	@Test
	public void everyKeyGivesTheNullLicenseWhichIsValidOnNoDate() {
		// Even a well-formed key yields the shared null license. An empty or null key does too,
		// and it is never valid and never expires.
		License typed = LicenseFactory.createLicense("ABCD-1234-EFGH-5678");
		assertSame(LicenseFactory.getNullLicense(), typed);
		assertSame(LicenseFactory.getNullLicense(), LicenseFactory.parseLicense(""));
		assertSame(LicenseFactory.getNullLicense(), LicenseFactory.parseLicense(null));
		assertFalse(typed.isValidOn(new Date(), "someone"));
		assertFalse(typed.isValidOn(new Date(0), null));
		assertFalse(typed.isValidOn(new Date(Long.MAX_VALUE), ""));
		assertNull(typed.expiresOn());
	}
}
