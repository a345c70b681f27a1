package com.thoughtworks.twist.eclipse.ui.wizards;

import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * Wizard that creates scenarios/&lt;name&gt;.scn in a chosen project from the template picked on
 * its page, then opens it in an editor.
 */
public class NewScenarioWizard extends Wizard implements INewWizard {

    private IWorkbench workbench;
    private IProject project;
    private NewScenarioCreationPage scenarioPage;

    public NewScenarioWizard() {
        setWindowTitle("New Scenario");
    }

    /**
     * The project of the first selected resource, if any, is preselected on the page.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
        // With no usable selection, project stays null and the page gets null.
        if (selection != null && !selection.isEmpty()) {
            // Adapting also takes elements that are not resources themselves but adapt to one; it
            // gives null when they don't.
            IResource resource = Adapters.adapt(selection.getFirstElement(), IResource.class);
            if (resource != null)
                project = resource.getProject();
        }
    }

    @Override
    public void addPages() {
        // The project is read here, so init must have run before addPages.
        scenarioPage = new NewScenarioCreationPage(project);
        // Must come before the page builds its controls, so the project combo is created.
        scenarioPage.enableProjectSelection();
        addPage(scenarioPage);
    }

    @Override
    public boolean performFinish() {
        String scenarioName = scenarioPage.scenarioName();
        IFile file;
        try {
            // Only RuntimeException is caught. It is logged and shown, and false keeps the wizard
            // open so the name or template can be changed.
            file = new TwistScenarioCreator(scenarioPage.getProject(), scenarioName, scenarioPage.scenarioTemplate())
                .createNewFile();
        } catch (RuntimeException e) {
            TwistCorePlugin.logError("Unable to create scenario '" + scenarioName + "'", e);
            TwistPlugin.displayError("Unable to create scenario '" + scenarioName + "'",
                "An exception occurred while creating scenario '" + scenarioName + "'. :" + StringUtils.nullSafeMessage(e), e);
            return false;
        }
        try {
            // workbench is the one given to init; true activates the new editor.
            IDE.openEditor(workbench.getActiveWorkbenchWindow().getActivePage(), file, true);
        } catch (PartInitException e) {
            // The file exists by now, so the wizard still finishes.
            TwistCorePlugin.logError("Unable to open scenario '" + scenarioName + "'", e);
        }
        return true;
    }
}
