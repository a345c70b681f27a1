package com.thoughtworks.twist.eclipse.ui.license;

import static com.thoughtworks.twist.eclipse.ui.views.smartFolders.SmartFoldersTest.click;
import static com.thoughtworks.twist.eclipse.ui.views.smartFolders.SmartFoldersTest.isOpen;
import static com.thoughtworks.twist.eclipse.ui.views.smartFolders.SmartFoldersTest.shell;
import static com.thoughtworks.twist.eclipse.ui.views.smartFolders.SmartFoldersTest.whenOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.ui.wizards.LicenseWizardPage;
import com.thoughtworks.twist.tests.Workbench;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.junit.After;
import org.junit.Test;

/** The licence here is always invalid: these tests check that it is refused and that it gates. */
public class LicenseTest {

	/**
	 * Titles and link texts that the handlers met, in the order they met them. Each test asserts
	 * on this list.
	 */
	private final List<String> seen = new ArrayList<String>();

	/**
	 * Runs after every test. No test may leave a licence saved, so L5 removes what it saved before
	 * this check runs.
	 */
	@After
	public void nothingWasSaved() {
		assertEquals("", TwistLicenseSupport.getSavedLicenseKey());
		assertEquals("", TwistLicenseSupport.getSavedLicensee());
	}

	// L1: the startup check registered in plugin.xml shows the invalid-licence notice with the store link
	@Test
	public void theStartupCheckShowsTheInvalidLicenseNotice() throws Exception {
		// Created from the registry rather than with new, so the test also proves the class is
		// registered at org.eclipse.ui.startup.
		IStartup check = (IStartup) extension("org.eclipse.ui.startup", LicenseStartupCheck.class.getName()).createExecutableExtension("class");
		check.earlyStartup();
		whenOpen("Invalid License Notice", notice -> {
			seen.add(Workbench.find(notice, Link.class).get(0).getText());
			click(Workbench.find(notice, Button.class), IDialogConstants.OK_LABEL);
		});
		// The notice can open after earlyStartup returns, so this waits up to 15 s for the handler
		// to have run.
		assertTrue(Workbench.waitUntil(15000, () -> !seen.isEmpty()));
		// The link text is the failure message, so a failing run shows what the notice said.
		assertTrue(seen.get(0), seen.get(0).contains("Your Twist license is invalid.") && seen.get(0).contains(LicenseStartupCheck.STUDIOS_ECOMMERCE_LINK));
	}

	// L2: Help > License asks for the licence; an invalid key is refused, not saved, and asked for again
	@Test
	public void anInvalidKeyEnteredThroughTheMenuIsRefused() throws Exception {
		// Taken from the registry, like the startup check, so its registration under
		// org.eclipse.ui.actionSets is tested as well.
		IWorkbenchWindowActionDelegate action = (IWorkbenchWindowActionDelegate) extension("org.eclipse.ui.actionSets", ShowLicenseAction.class.getName())
				.createExecutableExtension("class");
		action.init(Workbench.page().getWorkbenchWindow());
		whenOpen("Twist Registration", dialog -> {
			Workbench.find(dialog, Text.class).get(0).setText("Tester");
			Workbench.find(dialog, Text.class).get(1).setText("NOT-A-KEY");
			// Registered before OK is pressed below, so the handler is in place when the refusal
			// opens.
			whenOpen("Unsuccessful Registration", refused -> {
				seen.add(refused.getText());
				// asked again: cancelled, which shows the refusal once more
				whenOpen("Twist Registration", again -> {
					seen.add(again.getText());
					// This last refusal is dismissed without being recorded, so the list ends with
					// exactly the two titles asserted below.
					whenOpen("Unsuccessful Registration", last -> click(Workbench.find(last, Button.class), IDialogConstants.OK_LABEL));
					click(Workbench.find(again, Button.class), "&Cancel");
				});
				click(Workbench.find(refused, Button.class), IDialogConstants.OK_LABEL);
			});
			click(Workbench.find(dialog, Button.class), "&OK");
		});
		// should an answer above miss, "Are you sure ?" is confirmed, which ends the re-prompting
		Runnable[] ending = new Runnable[1];
		// The one-element array lets the lambda reschedule itself every 2 s until it is cancelled.
		ending[0] = () -> {
			if (isOpen("Are you sure ?"))
				click(Workbench.find(shell("Are you sure ?"), Button.class), IDialogConstants.OK_LABEL);
			Display.getCurrent().timerExec(2000, ending[0]);
		};
		Display.getCurrent().timerExec(2000, ending[0]);
		try {
			// The prompts open inside run. The timer must be scheduled before it and cancelled
			// only after it returns.
			action.run(null);
		} finally {
			// A negative delay cancels the timer, so it cannot fire into later tests.
			Display.getCurrent().timerExec(-1, ending[0]);
		}
		assertEquals(Arrays.asList("Unsuccessful Registration", "Twist Registration"), seen);
	}

	// L3: the New Project wizard from the registry begins with the licence page, whose Next stays off for an invalid key
	@Test
	public void theNewProjectWizardBeginsWithALicensePageThatRefusesAnInvalidKey() throws Exception {
		INewWizard wizard = Workbench.newProjectWizard();
		WizardDialog dialog = new WizardDialog(Workbench.page().getWorkbenchWindow().getShell(), wizard);
		// create() builds the pages and widgets without opening the dialog, so nothing blocks
		// while the test inspects them.
		dialog.create();
		try {
			IWizardPage page = dialog.getCurrentPage();
			assertTrue(page.toString(), page instanceof LicenseWizardPage);
			Shell shell = dialog.getShell();
			Workbench.find(shell, Text.class).get(0).setText("Tester");
			Workbench.find(shell, Text.class).get(1).setText("NOT-A-KEY");
			assertFalse(page.canFlipToNextPage());
			// Both Next and Finish are checked, since either label can be the one shown on the
			// first page.
			for (Button button : Workbench.find(shell, Button.class))
				if (button.getText().equals(IDialogConstants.NEXT_LABEL) || button.getText().equals(IDialogConstants.FINISH_LABEL))
					assertFalse(button.getText(), button.isEnabled());
		} finally {
			// Closed in finally so a failed assertion does not leave the wizard's shell open.
			dialog.close();
		}
	}

	// L4: with no valid licence the gate shows its notice and does not run the gated work
	@Test
	public void theGateDoesNotRunTheWorkWithoutAValidLicense() throws Exception {
		// Registers an empty licence, which the next line asserts is invalid even with any grace
		// period.
		TwistLicenseSupport.register(new LicenseData("", ""));
		assertFalse(TwistLicenseSupport.isValidIncludeGracePeriod());
		whenOpen("Invalid License Notice", notice -> {
			seen.add(notice.getText());
			notice.close();
		});
		// The work would add "ran". The assertion below proves it did not run and the notice was
		// shown once.
		TwistLicenseSupport.executeIfLicenseValid(() -> seen.add("ran"));
		assertEquals(Arrays.asList("Invalid License Notice"), seen);
	}

	// L5: the SWTBot launch writes the saved licence for the application under test, which registers it there
	@Test
	public void theSavedLicenseIsPassedToTheApplicationUnderTest() throws Exception {
		// The workspace folder is both where the file is read from and the -data argument handed
		// to createLicenseFile.
		File workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
		File file = new File(workspace, "twist.license");
		try {
			Object delegate = swtbot("SWTBotLaunchConfigurationDelegate");
			call(delegate, "createLicenseFile", new ArrayList<String>(Arrays.asList("-data", workspace.getPath())));
			Properties written = new Properties();
			try (FileInputStream in = new FileInputStream(file)) {
				written.load(in);
			}
			// With no saved licence, both properties must be written as empty values.
			assertEquals("", written.getProperty("licensee"));
			assertEquals("", written.getProperty("licenseKey"));

			// Replaces the written file with a licence for the application under test to read.
			// registerLicense must save it even though the key is invalid.
			Files.write(file.toPath(), "licensee=Tester\nlicenseKey=NOT-A-KEY\n".getBytes());
			call(swtbot("SWTBotTwistApplication"), "registerLicense");
			assertEquals("Tester", TwistLicenseSupport.getSavedLicensee());
			assertEquals("NOT-A-KEY", TwistLicenseSupport.getSavedLicenseKey());
			assertFalse(TwistLicenseSupport.isValidIncludeGracePeriod());
		} finally {
			file.delete();
			IEclipsePreferences saved = ConfigurationScope.INSTANCE.getNode("com.thoughtworks.twist.core");
			saved.remove(TwistLicenseSupport.TIDE_LICENSEE);
			saved.remove(TwistLicenseSupport.TIDE_LICENSE_KEY);
			saved.flush();
		}
	}

	/**
	 * Returns the element whose class attribute names the class. It looks at each element itself
	 * or, when the element has children, only at the children, as action sets nest their actions.
	 * It fails the test when nothing matches.
	 */
	static IConfigurationElement extension(String point, String className) {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(point))
			for (IConfigurationElement each : element.getChildren().length == 0 ? new IConfigurationElement[] { element } : element.getChildren())
				if (className.equals(each.getAttribute("class")))
					return each;
		throw new AssertionError(className + " is not registered at " + point);
	}

	/**
	 * Loads a launcher class by name through the swtbot bundle, so this test does not compile
	 * against it. The class needs a no-argument constructor.
	 */
	private static Object swtbot(String simpleName) throws Exception {
		return Platform.getBundle("com.thoughtworks.twist.driver.swtbot").loadClass("com.thoughtworks.twist.driver.swtbot.launcher." + simpleName)
				.getDeclaredConstructor().newInstance();
	}

	/**
	 * Calls the first declared method with that name, private ones included, but not inherited
	 * ones. Overloads are not told apart, and a missing method fails the test.
	 */
	private static void call(Object target, String name, Object... args) throws Exception {
		for (Method method : target.getClass().getDeclaredMethods())
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				method.invoke(target, args);
				return;
			}
		throw new AssertionError(name);
	}
}
