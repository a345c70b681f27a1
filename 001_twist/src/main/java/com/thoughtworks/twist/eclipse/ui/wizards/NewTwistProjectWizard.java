/*
 * Eclipse "new project" wizard that creates a Twist project and a first scenario file. addPages
 * puts a license page first when no license is valid (grace period included), then the project
 * page, then a scenario page with no project combo. performFinish reads the page values and runs
 * project creation as a workspace operation on the UI thread. It then schedules a UI job that
 * opens the new scenario in an editor. Failures are logged and shown to the user, and the wizard
 * stays open.
 */
package com.thoughtworks.twist.eclipse.ui.wizards;

import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.core.validation.ValidationModel;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectCreator;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;
import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;
import com.thoughtworks.twist.eclipse.ui.license.TwistLicenseSupport;
import com.thoughtworks.twist.language.core.LanguageValidationModel;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.internal.ui.actions.WorkbenchRunnableAdapter;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.wizards.newresource.ResourceMessages;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.progress.UIJob;

public class NewTwistProjectWizard extends Wizard implements INewWizard {

	private TwistProjectCreatePage projectNamePage;
    private NewScenarioCreationPage scenarioPage;

	public NewTwistProjectWizard() {
		setWindowTitle(Messages.getString("TwistProjectWizard.New_Twist_Project"));
		// Needed so the container can show the progress of the run call in performFinish.
		setNeedsProgressMonitor(true);
	}

	@Override
	public boolean performFinish() {
        // Values are read up front into finals so that the anonymous workspace runnable can use
        // them.
        final String projectName = projectNamePage.projectName();
        final String scenarioName = scenarioPage.scenarioName();
        final Template scenarioTemplate = scenarioPage.scenarioTemplate();
        IWorkspaceRunnable op = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException, OperationCanceledException {
                createProject(projectName, scenarioName, scenarioTemplate, monitor);
                IIntroManager introManager = PlatformUI.getWorkbench().getIntroManager();
                IIntroPart part = introManager.getIntro();
                // Closes the workbench welcome screen once the project exists, so the new editor
                // is not hidden behind it.
                introManager.closeIntro(part);
            }
        };
        // Wraps the workspace operation so it can run through the wizard container, using the
        // workspace root as its scheduling rule.
        IRunnableWithProgress runnable = new WorkbenchRunnableAdapter(op, ResourcesPlugin.getWorkspace().getRoot());
        try {
            // fork=false runs the operation on the UI thread, and cancelable=false hides the
            // cancel button. The call blocks until creation finishes.
            getContainer().run(false, false, runnable);
            return true;
        } catch (InvocationTargetException e) {
            // The real failure is unwrapped from the InvocationTargetException before it is logged
            // and reported.
            Throwable targetException = e.getTargetException();
            TwistCorePlugin.logError("Unable to create project '" + projectName + "'", targetException);
            TwistPlugin.displayError(
                "Unable to create project '" + projectName + "'", 
                "An exception occured while creating project '" + projectName + "'. :" + StringUtils.nullSafeMessage(targetException)
                , targetException);
            // Returning false keeps the wizard open after the error.
            return false;
        } catch (InterruptedException e) {
            return false;
        }
    }

    private void createProject(String projectName, String scenarioName, Template scenarioTemplate,
            IProgressMonitor monitor) {
        // -1 is IProgressMonitor.UNKNOWN, so progress is shown as indeterminate.
        monitor.beginTask("Creating project", -1);
        try {
            TwistProjectProperties properties = projectNamePage.twistProjectProperties();
            TwistProjectCreator projectCreator = new TwistProjectCreator(projectName, 
                projectNamePage.language(), properties);
            IProject project = projectCreator.createTwistProject();
            // The scenario file is created inside the project that was just built, using the name
            // and template from the scenario page.
            IFile file = new TwistScenarioCreator(project, scenarioName, scenarioTemplate)
                .createNewFile();
            openFileOnANewEditor(file);
        } finally {
            // monitor.done runs even if project or file creation throws, so the progress display
            // is always closed.
            monitor.done();
        }
    }

    private void openFileOnANewEditor(final IFile file) {
        // The editor is opened in a separately scheduled UI job, not inside the workspace
        // operation, so it runs after the operation has returned.
        new UIJob("Opening editor") {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                try {
                    return doOpenFile(file);
                } finally {
                    if (monitor != null)
                        monitor.done();
                }
            }

            private IStatus doOpenFile(IFile file) {
                ValidationModel validationModel = TwistCorePlugin.getDefault().validationModel(file.getProject());
                ((LanguageValidationModel) validationModel).useImmediateSearch();
                IWorkbenchWindow dw = SWTUtils.getActiveWorkbenchWindow();
                try {
                    IWorkbenchPage page = dw.getActivePage();
                    IDE.openEditor(page, file, true);
                } catch (PartInitException e) {
                    // A failed editor open is shown in a dialog, and the job still reports
                    // OK_STATUS.
                    ErrorDialog.openError(dw.getShell(), ResourceMessages.FileResource_errorMessage, e.getMessage(), new Status(IStatus.ERROR, "com.thoughtworks.twist.core", e.getMessage(), e));
                } finally {
                    ((LanguageValidationModel) validationModel).useDefaultSearch();
                }
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    @Override
	public boolean canFinish() {
		return super.canFinish();
	}

	public void addPages() {
	    // Added first so that, when it is present, the license page must be passed before the
	    // project and scenario pages.
	    addLicensePage();
		projectNamePage = new TwistProjectCreatePage();
        // null means no project is preselected; because enableProjectSelection is never called,
        // the scenario page has no project combo, and the project comes from projectNamePage.
        scenarioPage = new NewScenarioCreationPage(null);
	    addPage(projectNamePage);
		addPage(scenarioPage);
	}

    private void addLicensePage() {
        // The page is added only when no license is currently valid, grace period included.
        if(!TwistLicenseSupport.isValidIncludeGracePeriod()) {
            addPage(new LicenseWizardPage());
        }
    }

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

}
