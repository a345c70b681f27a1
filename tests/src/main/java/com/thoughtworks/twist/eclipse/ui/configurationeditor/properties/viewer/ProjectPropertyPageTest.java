package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.tests.Workbench;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProjectPropertyPageTest {

	private static final String PAGE = "com.thoughtworks.twist.eclipse.configurationeditor.properties.twistProjectPropertyPage";
	private IProject project;
	private PreferenceDialog dialog;

	@Before
	public void createTheProject() throws Exception {
		project = Workbench.twistProject("property-page");
	}

	@After
	public void closeAndDelete() throws Exception {
		// Both tests open the dialog, so it is set by the time this runs. Only the last dialog
		// opened is closed here.
		dialog.close();
		Workbench.delete(project);
	}

	private PreferencePage open() {
		dialog = PreferencesUtil.createPropertyDialogOn(Workbench.page().getWorkbenchWindow().getShell(), project, PAGE, null, null);
		// create() builds the dialog's controls without blocking in open(), so the test can drive
		// the page directly.
		dialog.create();
		return (PreferencePage) dialog.getSelectedPage();
	}

	private static List<String> tabs(TabFolder folder) {
		List<String> names = new ArrayList<String>();
		for (TabItem item : folder.getItems())
			names.add(item.getText());
		return names;
	}

	// K1: the project's Twist property page edits twist.properties in its General tab
	@Test
	public void thePropertyPageEditsTwistPropertiesOfTheProject() throws Exception {
		PreferencePage page = open();
		TabFolder folder = Workbench.find((Composite) page.getControl(), TabFolder.class).get(0);
		assertEquals("[General, User]", tabs(folder).toString());
		Text location = Workbench.find((Composite) folder.getItem(0).getControl(), Text.class).get(0);
		// The project made by Workbench.twistProject holds "reports" as its report location.
		assertEquals("reports", location.getText());
		location.setText("my-reports");
		// DefaultSelection commits the typed value as Enter would.
		location.notifyListeners(SWT.DefaultSelection, new Event());
		assertTrue(page.performOk());
		IFile properties = project.getFile("src/twist.properties");
		assertTrue(Workbench.read(properties), Workbench.read(properties).contains("twist.local_report_location=my-reports"));
		// Without twist.properties the page still opens, and OK has nothing to save.
		dialog.close();
		properties.delete(true, null);
		page = open();
		assertEquals("[General, User]", tabs(Workbench.find((Composite) page.getControl(), TabFolder.class).get(0)).toString());
		assertTrue(page.performOk());
	}

	// K2, DR4: a driver's contributed property tab (here Frankenstein's) shows the driver's properties
	@Test
	public void theDriversContributedTabShowsItsProperties() throws Exception {
		// The settings file names the driver, which puts its tab between General and User.
		Workbench.write(project, "twist-conf/twist.settings", "Frankenstein:\n\tapplicationName: demo.Main\n");
		// Appends to the project's existing properties rather than replacing them.
		Workbench.write(project, "src/twist.properties", Workbench.read(project.getFile("src/twist.properties"))
				+ "frankenstein.applicationName=demo.Main\nfrankenstein.applicationParameters=-fast\n");
		TabFolder folder = Workbench.find((Composite) open().getControl(), TabFolder.class).get(0);
		assertEquals("[General, Frankenstein, User]", tabs(folder).toString());
		List<String> values = new ArrayList<String>();
		for (Text text : Workbench.find((Composite) folder.getItem(1).getControl(), Text.class))
			values.add(text.getText());
		// The tab's text fields, in order: application name, then parameters.
		assertEquals("[demo.Main, -fast]", values.toString());
	}
}
