/*
 * Renames the Java type behind a scenario element after the user rephrases its name in a dialog.
 * rename trims the dialog's new sentence and publishes it to the plugin for rename participants.
 * It then resolves the element's reference through the runtime to a Java element and turns the
 * sentence into a class name with the runtime language. A JDT RenameTypeProcessor wrapped in a
 * RenameRefactoring is checked for fatal errors, turned into a change and run with the refactoring
 * undo manager, under a progress monitor whose done refreshes scenario editors. CoreExceptions are
 * rethrown unchecked.
 */
package com.thoughtworks.twist.language.java.actions;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.parser.SimpleListItemParser;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RefactoringElementProvider;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RenameRefactoringAction;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseDialog;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseResult;
import com.thoughtworks.twist.eclipse.core.utils.Resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.corext.refactoring.rename.JavaRenameProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameTypeProcessor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.PerformChangeOperation;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;

public class PerformRenameRefactoring implements RenameRefactoringAction {

    private final RuntimeLanguage<IJavaElement> runtime;
    private final RefactoringElementProvider elementProvider;

    public PerformRenameRefactoring(ScenarioSourceViewer scenarioSourceViewer,
            RefactoringElementProvider elementProvider, RuntimeLanguage language) {
        // Delegates to the four-argument constructor with no dialog.
        this(scenarioSourceViewer, elementProvider, language, null);
    }

    public PerformRenameRefactoring(ScenarioSourceViewer scenarioSourceViewer,
            RefactoringElementProvider elementProvider, RuntimeLanguage language,
            RephraseDialog renameDialog) {
        this.elementProvider = elementProvider;
        // The raw RuntimeLanguage is stored as RuntimeLanguage<IJavaElement>, so values from
        // resolveReference are later cast to IJavaElement.
        this.runtime = language;
    }

    public void rename(RephraseResult result ) {
    	String newName = getElementSentence(result);
    	// A null name means the dialog result had doIt false, so nothing is published or renamed.
    	if (newName == null) {
    		return;
    	}
        // The name is set on the plugin before the refactoring is built or run, so participants
        // invoked during the change can read it.
        passNameToRenameParticipants(newName);

        IJavaElement element = getJavaElement();
        // The trimmed sentence is parsed as a simple list item and converted by the runtime
        // language's toClassName; the element argument plays no part in the result.
        String newClassName = camelCasedName(element, newName);
        RenameRefactoring renameRefactoring = createRenameRefactoring(element,
                newClassName);
        try {
            performRefactoring(newClassName, renameRefactoring);
        }
        catch (CoreException e) {
            // Failures from condition checking, change creation or execution are wrapped
            // unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    private String getElementSentence(RephraseResult result) {
        // The sentence is read and trimmed only on the confirm path; for a cancelled result only
        // doIt is read.
        if (result.doIt) {
            return result.newSentence.trim();
        }
        return null;
    }

    private void passNameToRenameParticipants(String newName) {
        TwistCorePlugin.getDefault().setNewRenameName(newName);
    }

    private RenameRefactoring createRenameRefactoring(IJavaElement element, String newClassName) {
        JavaRenameProcessor processor = getProcessor(element);
        processor.setNewElementName(newClassName);
        RenameRefactoring renameRefactoring = new RenameRefactoring(processor);
        return renameRefactoring;
    }

    private String camelCasedName(IJavaElement element, String name) {
        Sentence sentence = new SimpleListItemParser().parseSimpleListItem(name);
        return runtime.language().toClassName(sentence);
    }

    private JavaRenameProcessor getProcessor(IJavaElement element) {
        // The cast requires the resolved element to be a type; any other IJavaElement fails here
        // with ClassCastException.
        return renameJavaType((IType) element);
    }

    private IJavaElement getJavaElement() {
        Reference reference = elementProvider.referenceOfElementInCode(runtime);
        // The runtime resolves the provider's reference, and the result must be an IJavaElement
        // for the cast to hold.
        return (IJavaElement) runtime.resolveReference(reference);
    }

    private JavaRenameProcessor renameJavaType(IType type) {
        return new RenameTypeProcessor(type);
    }

    private void performRefactoring(String newName, RenameRefactoring renameRefactoring)
            throws CoreException {
        IProgressMonitor pm = constructRefactoringMonitor();
        // The LTK protocol requires checkAllConditions before createChange, and the change is run
        // only after both.
        validateFatalErrors(renameRefactoring, pm);
        Change change = createChange(renameRefactoring, pm);
        performChangeOperation(change, pm);
    }

    private void performChangeOperation(Change change, IProgressMonitor pm) throws CoreException {
        PerformChangeOperation op = new PerformChangeOperation(change);
        // Registering with the refactoring undo manager under "Rephrase refactoring" makes the
        // whole rename undoable as one step.
        op.setUndoManager(RefactoringCore.getUndoManager(), "Rephrase refactoring");
        op.run(pm);
    }

    private Change createChange(RenameRefactoring renameRefactoring, IProgressMonitor pm)
            throws CoreException {
        Change change = renameRefactoring.createChange(pm);
        // initializeValidationData records the current state of the affected resources, so the
        // change can detect that they were modified before it runs.
        change.initializeValidationData(pm);
        return change;
    }

    private void validateFatalErrors(RenameRefactoring renameRefactoring, IProgressMonitor pm)
            throws CoreException {
        RefactoringStatus checkAllConditions = renameRefactoring.checkAllConditions(pm);
        // Only a fatal error stops the rename; warnings and non-fatal errors in the status are
        // ignored.
        if (checkAllConditions.hasFatalError()) {
            throw new RuntimeException(
                    "Preconditions for refactoring not satisfied. To preview what was wrong, "
                            + "please refactor the java method name instead.");
        }
    }

    private IProgressMonitor constructRefactoringMonitor() {
        // A NullProgressMonitor reports no progress, but this override of done refreshes the
        // scenario editors when the operation signals completion.
        IProgressMonitor pm = new NullProgressMonitor() {
        	@SuppressWarnings("synthetic-access")
			public void done() {
                Resources.refreshScenarioEditors();
            }
        };
        return pm;
    }
}
