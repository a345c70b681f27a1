/*
 * Drives the license prompts as static methods on the active window's shell. showLicenseDialog
 * repeats until the user enters a key valid today, cancels, or confirms leaving fields empty. A
 * rejected key shows an error and then, through checkIfValidToday, reopens the prompt with the
 * saved values while the saved license is invalid. Nag dialogs put an expiry sentence and a store
 * link into the message, and let the user jump to the same prompt. Valid keys are saved through
 * TwistLicenseSupport.register.
 */
package com.thoughtworks.twist.eclipse.ui.license;

import com.thoughtworks.twist.core.license.License;
import com.thoughtworks.twist.core.license.LicenseFactory;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.Workbench;

public class LicenseDialogFactory {
	
	public static void showThankYouDialog(Shell shell) {
		MessageDialog.openInformation(shell, "Registration successful!", "Thank you for installing Twist. Twist has been successfully registered on this computer.");
	}

	public static void showNagDialog(int messageType,
			String title, String messagePrefix, String messageSuffix, License license) {
		// The message is the prefix and a space, then the expiry sentence unless the license is
		// the null license, then the link and suffix. With an empty prefix, the message begins
		// with a space.
		String message = messagePrefix + " ";

		if (license != LicenseFactory.getNullLicense()) {
			String datemsg = "Your Twist license "
					+ (license.expiresOn().after(new Date()) ? "will expire"
							: "has expired") + " on "
					+ format(license.expiresOn()) + ".";
			message += datemsg;
		}
		message += " Please visit <a href=\"" + LicenseStartupCheck.STUDIOS_ECOMMERCE_LINK + "\">Online Store</a> " + messageSuffix;
		
		// Button 0 is "Update license" and button 1 is the default OK, so only choice 0 opens the
		// license prompt.
		MessageDialog dialog = new HtmlLinkEnabledDialog(shell(), title, null, message, messageType, new String[] { "Update license", IDialogConstants.OK_LABEL }, 1);
		int choice = dialog.open();
		if(choice == 0) {
			showLicenseDialog(TwistLicenseSupport.getSavedLicenseKey(), TwistLicenseSupport.getSavedLicensee());
		}
	}

	private static String format(Date expiresOn) {
		// Uses the default locale's default-style date format.
		return DateFormat.getDateInstance().format(expiresOn);
	}

	

	static void showLicenseDialog(String licenseKey, String licensee) {
		LicenseData licenseData = new LicenseInputDialog(shell(), licensee, licenseKey).open();
		// This test runs before the sentinel test; CANCELLED is non-blank, so it falls to the else
		// branch. If the user picks Cancel in the confirm box, the prompt reopens with the
		// original arguments, not with what was typed.
		if (licenseData.isEmptyOrNull()) {
			if (showConfirmDialog(shell()))
				return;
			showLicenseDialog(licenseKey, licensee);
		} else {
			// Only the sentinel instance means Cancel. A typed pair that happens to equal its
			// values is still validated as a key.
			if (LicenseData.CANCELLED == licenseData) {
				if (!TwistLicenseSupport.isValid(new Date())) {
					showInvalidLicenseDialog(shell());
				}
				return;
			}
			License userSpecifiedLicense = LicenseFactory.createLicense(licenseData.getLicenseKey());
			if (userSpecifiedLicense.isValidOn(new Date(), licenseData.getLicensee())) {
				TwistLicenseSupport.register(licenseData);
				showThankYouDialog(shell());
			} else {
				showInvalidLicenseDialog(shell());
				// Reopens the prompt with the saved values while the saved license is not valid
				// today. If the saved license is valid, the flow ends here.
				checkIfValidToday();
			}
		}
	}

	private static Shell shell() {
		// Relies on the internal workbench singleton, so an active window must exist when this is
		// called.
		return Workbench.getInstance().getActiveWorkbenchWindow().getShell();
	}

	public static void showInvalidLicenseDialog(Shell shell) {
		MessageDialog.openInformation(shell, "Unsuccessful Registration", "You have entered an invalid license key. You will not be able to use Twist until you enter a valid key.");
	}

	private static boolean showConfirmDialog(Shell shell) {
		return MessageDialog
				.openConfirm(
						shell,
						"Are you sure ?",
						"Are you sure you don't want to enter the license information?\nClicking 'Ok' will not let you use any Twist features. Clicking 'Cancel' will bring up the license dialog again.");
	}

	public static void checkIfValidToday() {
		if (!TwistLicenseSupport.isValid(new Date())) {
			showLicenseDialog(TwistLicenseSupport.getSavedLicenseKey(), TwistLicenseSupport.getSavedLicensee());
		}
	}

	public static void showLicenseExpiredDialog() {
		License license = TwistLicenseSupport.obtainLicense();
		// Uses the four-argument overload, so the message has no prefix.
		showNagDialog(MessageDialog.WARNING, "License Expiry Notice", "to have your license renewed.", license);
	}
	
	public static void showLicenseInvalidDialog() {
		License license = TwistLicenseSupport.obtainLicense();
		showNagDialog(MessageDialog.WARNING, "Invalid License Notice", "Your Twist license is invalid.", "to have your license renewed.", license);
	}
	
	public static void showNagDialog(int messageType,
			String title, String messageSuffix, License license) {
		showNagDialog(messageType, title, "", messageSuffix, license);
	}
}
