package com.thoughtworks.twist.eclipse.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.ui.TwistPlugin;
import com.thoughtworks.twist.tests.Workbench;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

public class TwistPreferencePageTest {

	/**
	 * Id of the template this test unchecks. The finally block restores it.
	 */
	private static final String BLANK = "com.thoughtworks.twist.ui.scenariotemplates.blank";

	// P4: the page lists the scenario templates; one unchecked and OK'd is disabled in the store
	@Test
	public void thePageListsTheScenarioTemplatesAndKeepsOneDisabled() throws Exception {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(Workbench.page().getWorkbenchWindow().getShell(),
				"com.thoughtworks.twist.eclipse.ui.preferences.TwistPreferencePage", null, null);
		TemplateStore store = TwistPlugin.getDefault().getTemplateStore();
		try {
			dialog.create();
			assertTrue(dialog.getSelectedPage() instanceof TwistPreferencePage);
			// Takes the first table under the page's control to be the template table.
			Table table = Workbench.find((Composite) ((TwistPreferencePage) dialog.getSelectedPage()).getControl(), Table.class).get(0);
			List<Object> listed = new ArrayList<Object>();
			TableItem blank = null;
			for (TableItem item : table.getItems()) {
				listed.add(((TemplatePersistenceData) item.getData()).getId());
				if (BLANK.equals(((TemplatePersistenceData) item.getData()).getId()))
					blank = item;
			}
			// Exactly two templates. blank stays null if the blank one is missing, and its first
			// use below then fails.
			assertEquals(2, listed.size());
			assertTrue(listed.contains("com.thoughtworks.twist.ui.scenariotemplates.workflow"));
			blank.setChecked(false);
			// setChecked alone sends no event, so the check selection the page listens for is sent
			// by hand.
			Event event = new Event();
			event.item = blank;
			event.detail = SWT.CHECK;
			table.notifyListeners(SWT.Selection, event);
			assertTrue(((TwistPreferencePage) dialog.getSelectedPage()).performOk());
			// Reloads the store so the assertion sees what performOk saved rather than an
			// in-memory state.
			store.load();
			assertFalse(store.getTemplateData(BLANK).isEnabled());
		} finally {
			dialog.close();
			// Restoring and saving the defaults enables the blank template again for later tests.
			store.restoreDefaults();
			store.save();
		}
	}
}
