package com.thoughtworks.twist.eclipse.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;
import com.thoughtworks.twist.language.common.JavaProject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class NewScenarioWizardTest {

	/**
	 * This is matched against the id of each gallery item's TemplatePersistenceData to pick the
	 * template.
	 */
	private static final String WORKFLOW = "com.thoughtworks.twist.ui.scenariotemplates.workflow";

	@Test
	public void finishingCreatesTheNamedScenarioInTheChosenProjectFromTheChosenTemplate() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("new-scenario");
		project.create(null);
		project.open(null);
		NewScenarioWizard wizard = new NewScenarioWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		try {
			new JavaProject(project).createJavaProject();
			project.getFolder("scenarios").create(true, true, null);
			// A project of the current version, so that the editor the wizard opens asks for no migration.
			project.getFolder("twist-conf").create(true, true, null);
			// The version file holds "twist.version = " followed by the current version.
			project.getFile("twist-conf/twist.version").create(new ByteArrayInputStream(("twist.version = " + MigrationUtils.getCurrentTwistVersion()).getBytes()), true, null);
			dialog.create();
			Composite page = (Composite) wizard.getPages()[0].getControl();
			Combo projects = find(page, Combo.class).get(0);
			projects.select(projects.indexOf(project.getName()));
			// Combo.select fires no Selection event, so the page learns of the chosen project only
			// through this notification.
			projects.notifyListeners(SWT.Selection, null);
			find(page, Text.class).get(0).setText("customer login");
			Gallery gallery = find(page, Gallery.class).get(0);
			for (GalleryItem item : gallery.getItems()[0].getItems()) {
				if (WORKFLOW.equals(((TemplatePersistenceData) item.getData()).getId())) {
					gallery.setSelection(new GalleryItem[] { item });
				}
			}
			// Gallery.setSelection likewise fires nothing, so the page is told of the template
			// here.
			gallery.notifyListeners(SWT.Selection, null);

			assertTrue(wizard.canFinish());
			assertTrue(wizard.performFinish());
			IFile scenario = project.getFile("scenarios/customer login.scn");
			try (InputStream in = scenario.getContents()) {
				// The template's ${file} is filled with the name capitalised. "customer login"
				// gives "Customer login".
				assertEquals(TwistPlugin.getDefault().getTemplateStore().findTemplateById(WORKFLOW).getPattern().replace("${file}", "Customer login"),
						new String(in.readAllBytes()));
			}
			// P3: the same name again gives the wizard's error and leaves the old file as it was
			scenario.setContents(new ByteArrayInputStream("h1. Old".getBytes()), true, false, null);
			dialog.getShell().open();
			String[] error = new String[1];
			// The second performFinish does not return while its error dialog is open, so the
			// closer is scheduled before the call.
			closeErrorDialog(error);
			assertFalse(wizard.performFinish());
			assertEquals("Unable to create scenario 'customer login.scn'", error[0]);
			try (InputStream in = scenario.getContents()) {
				assertEquals("h1. Old", new String(in.readAllBytes()));
			}
		} finally {
			// Editors opened by the wizard are closed without saving before the project is
			// deleted.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
			dialog.close();
			project.delete(true, null);
		}
	}

	/** Closes the error dialog once it is open, keeping its title. */
	private static void closeErrorDialog(String[] title) {
		// Checks every 100 ms and reschedules itself until a visible shell titled "Unable to
		// create scenario" appears. It never stops if no such shell appears.
		Display.getCurrent().timerExec(100, () -> {
			for (Shell shell : Display.getCurrent().getShells()) {
				if (shell.isVisible() && shell.getText().startsWith("Unable to create scenario")) {
					title[0] = shell.getText();
					shell.close();
					return;
				}
			}
			closeErrorDialog(title);
		});
	}

	/**
	 * Searches depth first in child order, and callers rely on that order for get(0). A child that
	 * matches the type is not searched further.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			} else if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}
}
