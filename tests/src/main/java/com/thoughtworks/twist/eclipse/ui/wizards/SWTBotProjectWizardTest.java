package com.thoughtworks.twist.eclipse.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;
import com.thoughtworks.twist.tests.Workbench;

import java.util.Arrays;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class SWTBotProjectWizardTest {

	private static final String WIZARD = "com.thoughtworks.twist.eclipse.ui.wizards.NewTwistProjectWizard";

	// DR5: Advanced Settings > SWTBot makes a PDE plug-in project that runs the IDE product, and it builds;
	// DR0: the chosen driver's field is in the project's scenario hooks
	@Test
	public void dr5TheSWTBotDriverMakesAPluginProjectThatBuilds() throws Exception {
		// The wizard is taken from the new-wizard registry by id, so its plugin.xml registration
		// is under test too.
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(WIZARD).createWizard();
		WizardDialog dialog = new WizardDialog(Workbench.page().getWorkbenchWindow().getShell(), wizard);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("swtbotwizard");
		try {
			dialog.create();
			TwistProjectCreatePage page = null;
			for (IWizardPage each : wizard.getPages())
				if (each instanceof TwistProjectCreatePage)
					page = (TwistProjectCreatePage) each;
			Composite control = (Composite) page.getControl();
			Workbench.find(control, Text.class).get(0).setText(project.getName());
			// The SWTBot choice is reached only after the advanced section is opened, so the
			// clicks go in this order.
			click(control, "Advanced Settings>>");
			click(control, "SWTBot");
			// Choosing SWTBot fills the product combo with "org.eclipse.platform.ide", and the
			// same value is expected in the project properties later.
			assertEquals("org.eclipse.platform.ide", Workbench.find(control, Combo.class).get(0).getText());
			assertTrue(page.isPageComplete());

			assertTrue(((NewTwistProjectWizard) wizard).performFinish());
			Workbench.waitForJobs();
			Workbench.build(project);
			assertTrue(Workbench.read(project.getFile("META-INF/MANIFEST.MF")).contains("Eclipse-RegisterBuddy: com.thoughtworks.twist.core"));
			assertTrue(project.getFile("META-INF/spring.handlers").exists());
			assertTrue(Workbench.read(project.getFile("src/ScenarioExecutionHooks.java")).contains("private SWTBotDriver bot;"));
			assertEquals("org.eclipse.platform.ide", TwistProjectProperties.forProject(project).propertiesFile().value("product"));
			IMarker[] problems = project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
			// Warnings pass; only a marker of error severity fails. The message carries all of the
			// marker's attributes.
			for (IMarker problem : problems)
				assertTrue(problem.getAttribute(IMarker.MESSAGE, "") + " " + Arrays.toString(problem.getAttributes().values().toArray()),
						problem.getAttribute(IMarker.SEVERITY, 0) != IMarker.SEVERITY_ERROR);
		} finally {
			dialog.close();
			if (project.exists())
				Workbench.delete(project);
		}
	}

	/**
	 * Clicks the first button whose text matches exactly, mnemonic included. setSelection fires
	 * nothing, so Selection is sent by hand. Throws if no button matches.
	 */
	private static void click(Composite parent, String text) {
		for (Button button : Workbench.find(parent, Button.class))
			if (button.getText().equals(text)) {
				button.setSelection(true);
				button.notifyListeners(SWT.Selection, null);
				return;
			}
		throw new AssertionError("No button " + text);
	}
}
