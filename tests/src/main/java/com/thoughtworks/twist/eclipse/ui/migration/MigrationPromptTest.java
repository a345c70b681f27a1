package com.thoughtworks.twist.eclipse.ui.migration;

import static com.thoughtworks.twist.eclipse.ui.views.smartFolders.SmartFoldersTest.click;
import static com.thoughtworks.twist.eclipse.ui.views.smartFolders.SmartFoldersTest.isOpen;
import static com.thoughtworks.twist.eclipse.ui.views.smartFolders.SmartFoldersTest.viewAction;
import static com.thoughtworks.twist.eclipse.ui.views.smartFolders.SmartFoldersTest.whenOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.migration.MigrationPluginStartup;
import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;
import com.thoughtworks.twist.eclipse.ui.views.ScenarioView;
import com.thoughtworks.twist.tests.Workbench;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.junit.After;
import org.junit.Test;

public class MigrationPromptTest {

	private static final String WIZARD = "Twist Project Migration";
	/**
	 * Titles of the migration wizards that opened, one entry per prompt.
	 */
	private final List<String> seen = new ArrayList<String>();
	private IProject project;

	@After
	public void deleteTheProject() throws Exception {
		Workbench.delete(project);
	}

	/** A wizard-made project that says it was made by an older version. */
	private IProject olderProject(String name) throws Exception {
		// Kept in the field so the After method deletes it.
		project = Workbench.twistProject(name);
		Workbench.write(project, "scenarios/a.scn", "h1. A\n");
		// Overwrites the version file after creation, so the project reads as 2.5.0, older than
		// the current version.
		Workbench.write(project, "twist-conf/twist.version", "twist.version = 2.5.0.13000\n");
		return project;
	}

	private void cancelTheWizard() {
		whenOpen(WIZARD, wizard -> {
			seen.add(wizard.getText());
			click(Workbench.find(wizard, Button.class), IDialogConstants.CANCEL_LABEL);
		});
	}

	// M1: "Migrate to current version" in the Scenarios view runs the migration wizard on the selected project
	@Test
	public void migrateToCurrentVersionMigratesTheSelectedProject() throws Exception {
		olderProject("migrate-action");
		IViewPart view = Workbench.page().showView(ScenarioView.class.getName());
		view.getSite().getSelectionProvider().setSelection(new StructuredSelection(project));
		// Lets pending UI events run, so the view's action sees the new selection before it is
		// run.
		Workbench.spin(200);
		whenOpen(WIZARD, wizard -> {
			click(Workbench.find(wizard, Button.class), "Migrate");
			// Waits until the version no longer starts with 2.5 before pressing Finish. The
			// assertion after run checks the result.
			Workbench.waitUntil(30000, () -> !MigrationUtils.getProjectVersion(project).startsWith("2.5"));
			Workbench.spin(500);
			click(Workbench.find(wizard, Button.class), IDialogConstants.FINISH_LABEL);
		});
		// Opens the wizard, which the handler registered above drives to its end.
		viewAction(view, MigrateToLatestActionDelegate.class.getName()).run();
		assertEquals(MigrationUtils.getCurrentTwistVersion(), MigrationUtils.getProjectVersion(project));
		assertFalse(isOpen(WIZARD));
	}

	// M2: an older project gets the migration prompt once; a current one needs none
	@Test
	public void anOlderProjectIsPromptedOnceAndACurrentOneNever() throws Exception {
		IProject current = Workbench.twistProject("current-version");
		try {
			Workbench.write(current, "scenarios/a.scn", "h1. A\n");
			// A project at the current version: migrateProject returns true, and its handler is
			// not yet registered.
			assertTrue(ProjectAutoMigrator.getDefault().migrateProject(current));
		} finally {
			Workbench.delete(current);
		}
		olderProject("auto-migrate");
		// Registered before the first call, which prompts and is cancelled. The second call must
		// not prompt again, so both return false and one title is seen.
		cancelTheWizard();
		assertFalse(ProjectAutoMigrator.getDefault().migrateProject(project));
		assertFalse(ProjectAutoMigrator.getDefault().migrateProject(project));
		assertEquals(1, seen.size());
	}

	// M4: the startup hook makes opening an older project prompt its migration
	@Test
	public void openingAnOlderProjectPromptsItsMigration() throws Exception {
		boolean registered = false;
		// Passes only if a startup extension names MigrationPluginStartup as its class attribute
		// directly.
		for (IConfigurationElement startup : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup"))
			registered |= MigrationPluginStartup.class.getName().equals(startup.getAttribute("class"));
		assertTrue(registered);
		olderProject("open-older");
		// The hook reacts to opening, so the project is closed and the handler registered before
		// it is opened again.
		project.close(null);
		cancelTheWizard();
		project.open(null);
		// The prompt can come after open returns, so this waits up to 10 s for it.
		Workbench.waitUntil(10000, () -> !seen.isEmpty());
		assertEquals(WIZARD, seen.get(0));
	}
}
