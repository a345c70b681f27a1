/*
 * A refactoring wizard titled "Refactoring - Push To Implementation" with one user input page,
 * ExtractConceptInputPage. main opens the wizard outside the workbench, on its own Display and
 * Shell, with a stub Refactoring whose four methods all return null. This lets the input page be
 * shown by itself.
 */
package com.thoughtworks.twist.eclipse.ui.refactoring;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ExtractConceptRefactoringWizard extends RefactoringWizard {

    public ExtractConceptRefactoringWizard(Refactoring refactoring) {
        // The wizard-based style shows user input as wizard pages, which addUserInputPages
        // supplies.
        super(refactoring, RefactoringWizard.WIZARD_BASED_USER_INTERFACE);
        setDefaultPageTitle("Refactoring - Push To Implementation");

    }

    @Override
    protected void addUserInputPages() {
        addPage(new ExtractConceptInputPage());

    }

    public static void main(String[] args) {
        // main creates the Display, so the thread running main becomes the SWT UI thread.
        WizardDialog dialog = new WizardDialog(new Shell(new Display(), SWT.NONE), new ExtractConceptRefactoringWizard(
                new Refactoring() {

                    @Override
                    public RefactoringStatus checkFinalConditions(IProgressMonitor pm) throws CoreException,
                            OperationCanceledException {

                        // The stub's null results are only usable while no condition check or
                        // change is run.
                        return null;
                    }

                    @Override
                    public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException,
                            OperationCanceledException {

                        return null;
                    }

                    @Override
                    public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {

                        return null;
                    }

                    @Override
                    public String getName() {

                        return null;
                    }
                }));
        dialog.open();

    }

}
