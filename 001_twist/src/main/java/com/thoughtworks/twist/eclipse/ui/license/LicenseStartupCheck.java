/*
 * Checks the license at workbench startup and picks at most one notice by date. If the license is
 * valid today, an alert shows only in the thirty days before expiry. If it is invalid today but
 * was valid two days ago, an expired notice shows during the two days after expiry. Otherwise the
 * invalid notice shows for the null license and the expired notice for any other license.
 */
package com.thoughtworks.twist.eclipse.ui.license;

import com.thoughtworks.twist.core.license.License;
import com.thoughtworks.twist.core.license.LicenseFactory;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

public class LicenseStartupCheck implements IStartup {

	static final String STUDIOS_ECOMMERCE_LINK = "https://store.example/products/store/cart";

	public void checkLicense() {
		// Any value of the isTest system property skips the whole check.
		if (System.getProperty("isTest") != null)
			return;
		License license = TwistLicenseSupport.obtainLicense();
		if (TwistLicenseSupport.isValid(today())) {
			showExpiryAlertIf30DaysBeforeExpiry(license);
		} else if (TwistLicenseSupport.isValid(twoDaysAgo())) {
			showExpiryNoticeIfWithinGracePeriod(license);
		} else {
			if (license == LicenseFactory.getNullLicense()) {
				LicenseDialogFactory.showLicenseInvalidDialog();
			} else {
				LicenseDialogFactory.showLicenseExpiredDialog();
			}
		}
	}

	private void showExpiryNoticeIfWithinGracePeriod(License license) {
		Date today = today();
		// Both bounds are strict. With expiry at noon on day 10, a check at noon on day 11 shows
		// the notice, but a check exactly at expiry or at noon on day 12 does not.
		if (today.after(license.expiresOn()) && today.before(twoDaysAfterExpiry(license)))
			LicenseDialogFactory.showLicenseExpiredDialog();
	}

	private Date today() {
		return new Date();
	}

	private Date twoDaysAgo() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -2);
		return calendar.getTime();
	}

	private Date twoDaysAfterExpiry(License license) {
		Calendar _2DaysAfterExpiry = Calendar.getInstance();
		_2DaysAfterExpiry.setTime(license.expiresOn());
		_2DaysAfterExpiry.add(Calendar.DAY_OF_MONTH, 2);
		return _2DaysAfterExpiry.getTime();
	}

	private void showExpiryAlertIf30DaysBeforeExpiry(License license) {
		Date today = today();
		Date _30DaysBeforeExpiry = thirtyDaysBeforeExpiry(license).getTime();
		// For example, an expiry on day 40 gives a window from day 10 to day 40, with both ends
		// excluded.
		if (today.after(_30DaysBeforeExpiry) && today.before(license.expiresOn())) {
			LicenseDialogFactory.showNagDialog(MessageDialog.INFORMATION,
					"License Expiry Alert", "if you need your license extended.",
					license);
		}
	}

	private Calendar thirtyDaysBeforeExpiry(License license) {
		Calendar _30DaysBefore = Calendar.getInstance();
		_30DaysBefore.setTime(license.expiresOn());
		_30DaysBefore.add(Calendar.DAY_OF_MONTH, -30);
		return _30DaysBefore;
	}

	public void earlyStartup() {
		// earlyStartup is not called on the UI thread, and dialogs must be built there, so the
		// check is queued onto the display thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				checkLicense();
			}
		});
	}
}
