package com.thoughtworks.twist.eclipse.ui.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.ui.TwistPlugin;
import com.thoughtworks.twist.tests.Workbench;

import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

public class PreferencesTest {

	/**
	 * The key of JDT's favourite static members preference.
	 */
	private static final String FAVOURITES = "content_assist_favorite_static_members";
	private final IPreferenceStore twist = TwistPlugin.getDefault().getPreferenceStore();

	@After
	public void restoreDefaults() {
		// Restores the defaults so other tests see them, including the favourites that follow the
		// option.
		twist.setToDefault(PreferenceInitializer.DEFAULT_JVM_ARGS);
		twist.setToDefault(PreferenceInitializer.ENABLE_ADDITIONAL_AUTOCOMPLETE_FAVOURTES);
	}

	// F1: the Twist preference page shows and stores the launch JVM arguments and the favourites option
	@Test
	public void thePreferencePageStoresTheJvmArgumentsAndTheFavouritesOption() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(Workbench.page().getWorkbenchWindow().getShell(),
				"com.thoughtworks.twist.eclipse.ui.execution.VMArgsPreferencePage", null, null);
		// create() builds the pages without opening the dialog, so nothing blocks the test.
		dialog.create();
		try {
			PreferencePage page = (PreferencePage) dialog.getSelectedPage();
			// The first Text on the page is the JVM arguments field. This depends on widget order.
			Text arguments = Workbench.find(page.getControl().getParent(), Text.class).get(0);
			assertEquals("-Xms256m -Xmx512m -Dfile.encoding=UTF-8", arguments.getText());
			arguments.setText("-Xmx1g");
			Button favourites = Workbench.find(page.getControl().getParent(), Button.class).get(0);
			favourites.setSelection(false);
			// setSelection alone notifies no listeners, so the page would not see the change.
			favourites.notifyListeners(SWT.Selection, new Event());
			assertTrue(page.performOk());
			assertEquals("-Xmx1g", new PreferenceInitializer().getJVMArgs());
			assertFalse(twist.getBoolean(PreferenceInitializer.ENABLE_ADDITIONAL_AUTOCOMPLETE_FAVOURTES));
		} finally {
			// Closes even when an assertion fails, so no dialog is left over for later tests.
			dialog.close();
		}
	}

	// F2: the favourites option, on by default, adds the assertion classes to JDT's favourites and takes them away
	@Test
	public void theFavouritesOptionKeepsJdtFavouritesInStep() {
		IPreferenceStore jdt = PreferenceConstants.getPreferenceStore();
		assertTrue(twist.getDefaultBoolean(PreferenceInitializer.ENABLE_ADDITIONAL_AUTOCOMPLETE_FAVOURTES));
		String all = "junit.framework.Assert.*;org.junit.Assert.*;com.thoughtworks.twist.core.execution.TwistVerification.*";
		// Twist's entries come after any favourites the user already has.
		assertTrue(jdt.getString(FAVOURITES), jdt.getString(FAVOURITES).endsWith(all));
		twist.setValue(PreferenceInitializer.ENABLE_ADDITIONAL_AUTOCOMPLETE_FAVOURTES, false);
		// Off removes all three entries, none of which may be left.
		assertFalse(jdt.getString(FAVOURITES), jdt.getString(FAVOURITES).contains("Assert"));
		twist.setValue(PreferenceInitializer.ENABLE_ADDITIONAL_AUTOCOMPLETE_FAVOURTES, true);
		assertTrue(jdt.getString(FAVOURITES), jdt.getString(FAVOURITES).endsWith(all));
	}
}
