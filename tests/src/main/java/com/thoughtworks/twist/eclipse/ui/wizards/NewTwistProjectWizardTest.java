package com.thoughtworks.twist.eclipse.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.core.TwistNature;
import com.thoughtworks.twist.tests.Workbench;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.Test;

public class NewTwistProjectWizardTest {

	private static final String PROJECT = "new-twist-project";

	// P1: the wizard of the new-wizard registry makes the project with its files and opens its first scenario
	@Test
	public void finishingMakesATwistProjectWithItsFilesAndOpensItsScenario() throws Exception {
		INewWizard wizard = Workbench.newProjectWizard();
		WizardDialog dialog = new WizardDialog(Workbench.page().getWorkbenchWindow().getShell(), wizard);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT);
		try {
			dialog.create();
			// Behind the licence check: the licence page (first while no licence is valid) is passed.
			for (IWizardPage page : wizard.getPages())
				if (page instanceof TwistProjectCreatePage) {
					// The first Text on the create page is the project name.
					Workbench.find((Composite) page.getControl(), Text.class).get(0).setText(PROJECT);
					assertTrue(page.isPageComplete());
				}
			assertTrue(wizard.performFinish());
			// Waits for workspace jobs before the project's nature and files are checked.
			Workbench.waitForJobs();

			assertTrue(project.hasNature(TwistNature.NATURE_ID));
			for (String path : new String[] { "src/twist.properties", "src/applicationContext-suite.xml", "src/applicationContext-scenario.xml",
					"twist-conf/twist.version", "src/ScenarioExecutionHooks.java" })
				assertTrue(path, project.getFile(path).exists());
			IFile scenario = project.getFile("scenarios/NewScenario.scn");
			assertTrue(Workbench.read(scenario).startsWith("h1. "));
			// Polls for up to 5000 ms until the first scenario has an editor.
			assertTrue(Workbench.waitUntil(5000, () -> Workbench.page().findEditor(new FileEditorInput(scenario)) != null));
		} finally {
			dialog.close();
			// The project exists only if the finish got far enough, so deletion is guarded.
			if (project.exists())
				Workbench.delete(project);
		}
	}

	// P2: File > New > Project (the action set's action) opens the New Project wizard
	@Test
	public void theNewProjectActionOfTheMenuOpensTheWizard() {
		WorkbenchWindow window = (WorkbenchWindow) Workbench.page().getWorkbenchWindow();
		ActionContributionItem item = find(window.getMenuBarManager(), "com.thoughtworks.twist.eclipse.ui.actions.OpenNewTwistProjectWizardAction");
		assertNotNull(item);
		List<Object> opened = new ArrayList<Object>();
		Display display = Display.getCurrent();
		// The action opens a modal wizard dialog and run() does not return until it closes. The
		// queued runnable runs inside that dialog's event loop, records the wizard and closes the
		// shell.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells())
				if (shell.getData() instanceof WizardDialog) {
					opened.add(((WizardDialog) shell.getData()).getCurrentPage().getWizard());
					shell.close();
				}
		});
		item.getAction().run();
		// Exactly one WizardDialog shell must have been open.
		assertEquals(1, opened.size());
		assertTrue(opened.get(0) instanceof NewTwistProjectWizard);
	}

	private static ActionContributionItem find(IContributionManager manager, String id) {
		for (IContributionItem item : manager.getItems()) {
			// Menu items can be wrapped in several SubContributionItem layers, and the id lives on
			// the innermost item.
			while (item instanceof SubContributionItem)
				item = ((SubContributionItem) item).getInnerItem();
			if (item instanceof ActionContributionItem && id.equals(item.getId()))
				return (ActionContributionItem) item;
			// Submenus are searched recursively. The first match in menu order wins, and null
			// means no item has the id.
			if (item instanceof IContributionManager) {
				ActionContributionItem found = find((IContributionManager) item, id);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
