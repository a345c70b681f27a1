/*
 * A completion proposal that, when applied, builds the project's list-fixture-as-class operation
 * and runs it through the workbench's global operation history. Running it there records it for
 * undo and redo. The operation itself comes from the action factory that the language registry
 * picks for the project and runtime. A presentation refresh follows the run.
 */
package com.thoughtworks.twist.eclipse.core.editor.quickassist;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class CreateClassForListProposal implements ICompletionProposal {
    private final String name;
    private IProject project;
    private final RuntimeLanguage<?> runtime;
	/**
	 * Stays null unless setProgressMonitor is called before apply, and is then passed as-is to the
	 * operation history.
	 */
	private IProgressMonitor progressMonitor;
	private final Presentation refreshPresentation;

    public CreateClassForListProposal(String className, IProject project, RuntimeLanguage<?> runtim, Presentation presenting) {
        this.name = className;
		this.project = project;
        this.runtime = runtim;
		this.refreshPresentation = presenting;
    }

    public void apply(IDocument document) {
        try {
        	// A fresh registry picks the action factory for this project and runtime, and that
        	// factory builds the operation for this fixture name.
        	AbstractLanguageQuickAssistOperation operation = new TwistLanguageRegistry().actionFactoryForProject(project, runtime).listFixtureAsClassAction(name, document, project, refreshPresentation, runtime);
			// Executing through the history, rather than calling execute directly, records the
			// operation so the user can undo it.
			OperationHistoryFactory.getOperationHistory().execute(operation, progressMonitor, null);
			refreshPresentation.refreshPresentation();
        } catch (ExecutionException e1) {
            // ExecutionException is checked, so it is wrapped unchecked to fit apply's signature.
            throw new RuntimeException(e1);
        }
    }

    public String getAdditionalProposalInfo() {
        return null;
    }

    public IContextInformation getContextInformation() {
        return null;
    }

    public String getDisplayString() {
        // For example, the name Orders shows as: Create Workflow Fixture "Orders".
        return "Create Workflow Fixture " + "\"" + name + "\"";
    }

    public Image getImage() {
		return TwistCorePlugin.getDefault().getTwistImageRegistry().get("create_workflow");
    }

    /**
     * Returning null leaves the editor's selection where it was after apply.
     */
    public Point getSelection(IDocument document) {
        return null;
    }

    public void setProgressMonitor(IProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }
}
