package com.thoughtworks.twist.eclipse.ui.actions;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A menu or toolbar action that opens a wizard for a new Twist resource on the current selection.
 */
public abstract class NewTwistResourceWizardAction {

	private IWorkbenchWindow window;
	private IStructuredSelection selection = StructuredSelection.EMPTY;

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		run();
	}

	/**
	 * On a workspace without projects only a wizard that creates the project itself opens; any
	 * other tells the user to create a project first.
	 */
	public void run() {
		// The projects are counted on each run, so the check follows the workspace as it is now.
		if (!doCreateProjectFirstOnEmptyWorkspace() && ResourcesPlugin.getWorkspace().getRoot().getProjects().length == 0) {
			MessageDialog.openInformation(getShell(), "No Twist project", "Please create a Twist project first.");
			return;
		}
		initializeWizard(getShell(), createWizard());
	}

	/**
	 * The selection given to the wizard is the last structured selection seen; any other kind
	 * counts as empty.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Any other kind of selection, such as a text selection, resets the selection to empty
		// rather than keeping an older one.
		this.selection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection
				: StructuredSelection.EMPTY;
	}

	/**
	 * Whether the wizard makes the project itself, and so may open on a workspace without projects.
	 */
	protected boolean doCreateProjectFirstOnEmptyWorkspace() {
		return false;
	}

	protected abstract INewWizard createWizard();

	/**
	 * Opens the wizard in a dialog and returns when it closes.
	 */
	protected void initializeWizard(Shell shell, INewWizard wizard) {
		// The wizard gets the workbench and the last selection before its dialog is built.
		wizard.init(PlatformUI.getWorkbench(), selection);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// create() builds the dialog's controls before open() shows it.
		dialog.create();
		dialog.open();
	}

	protected Shell getShell() {
		// Before init(), the shell of the active workbench window is used instead.
		if (window != null) {
			return window.getShell();
		}
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}
}
