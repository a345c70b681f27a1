/*
 * Stores a license key and licensee in Eclipse configuration-scope preferences and checks them
 * against dates. register writes both values and flushes the node. obtainLicense parses the stored
 * key on every call, and the validity checks pair that license with the stored licensee. The
 * preferences node is fetched on first use and cached in a static field, so every method shares
 * it.
 */
package com.thoughtworks.twist.eclipse.ui.license;

import com.thoughtworks.twist.core.license.License;
import com.thoughtworks.twist.core.license.LicenseFactory;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class TwistLicenseSupport {

	static final String TIDE_LICENSE_KEY = "twist.licenseKey";
	static final String TIDE_LICENSEE = "twist.licensee";

	/**
	 * Cached node for the core plugin's configuration scope; it is read only through
	 * getTwistPluginPreferences, which fills it on first use.
	 */
	private static IEclipsePreferences configPrefs;

	public static void register(LicenseData licenseData) {
		if (!licenseData.isEmptyOrNull()) {
			getTwistPluginPreferences().put(TIDE_LICENSE_KEY, licenseData.getLicenseKey());
			getTwistPluginPreferences().put(TIDE_LICENSEE, licenseData.getLicensee());
			// The flush comes after both puts, so the key and licensee reach the backing store
			// together.
			persistToRegistry();
		}
	}

	public static License obtainLicense() {
		return LicenseFactory.parseLicense(getSavedLicenseKey());
	}

	public static boolean isValid(Date date) {
		return obtainLicense().isValidOn(date, getSavedLicensee());
	}

	private static void persistToRegistry() {
		try {
			if (getTwistPluginPreferences() != null) {
				getTwistPluginPreferences().flush();
			}
		} catch (BackingStoreException e) {
			throw new RuntimeException(e);
		}
	}

	public static String getSavedLicensee() {
		return getTwistPluginPreferences().get(TIDE_LICENSEE, "");
	}

	public static String getSavedLicenseKey() {
		return getTwistPluginPreferences().get(TIDE_LICENSE_KEY, "");
	}

	private static IEclipsePreferences getTwistPluginPreferences() {
		if (configPrefs == null) {
			configPrefs = new ConfigurationScope().getNode("com.thoughtworks.twist.core");
		}
		return configPrefs;
	}

	/**
	 * Checks the license on the date two days before now rather than on today; for example, on the
	 * 10th it asks about the 8th.
	 */
	public static boolean isValidIncludeGracePeriod() {
		return obtainLicense().isValidOn(gracePeriod(new Date()), getSavedLicensee());
	}

	private static Date gracePeriod(java.util.Date toCheck) {
		Calendar c = Calendar.getInstance();
		c.setTime(toCheck);
		c.add(Calendar.DATE, -2);
		return c.getTime();
	}

	/**
	 * When the first check fails, the invalid-license dialog is shown and the check is repeated,
	 * so r runs only if the license is valid once the dialog returns; otherwise r is skipped
	 * without further notice.
	 */
	public static void executeIfLicenseValid(Runnable r) {
		if (! isValidIncludeGracePeriod()) {
			LicenseDialogFactory.showLicenseInvalidDialog();
			if (isValidIncludeGracePeriod()) {
				r.run();
			}
		} else {
			r.run();
		}
	}
	
	/**
	 * Accepts the license if it is valid either today or two days ago, checked against the given
	 * licensee rather than the stored one.
	 */
	public static boolean isValidIncludeGracePeriod(License license, String licensee) {
		if (license.isValidOn(new Date(), licensee) || license.isValidOn(gracePeriod(new Date()), licensee) ) {
			return true;
		}
		return false;
	}

}
