/*
 * Editor action that renames the Java type a fixture in a scenario refers to. runInternal first
 * checks again that the reference at the selection offset resolves to an IType, then asks the user
 * to save all editors. It then shows the rename dialog, seeded with the element's current name,
 * and hands the result to PerformRenameRefactoring. It works both as a JFace Action bound to the
 * JDT rename command and as an editor action delegate, whose setActiveEditor takes over the target
 * editor only when that editor is a DataTableEditor.
 */
package com.thoughtworks.twist.language.java.actions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.DataTableEditor;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.FixtureRefactoringElementProvider;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RefactoringElementProvider;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RenameFixtureDialogLauncher;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseResult;
import com.thoughtworks.twist.eclipse.core.preconditions.DialogLauncher;

import java.util.ResourceBundle;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.ui.refactoring.RefactoringSaveHelper;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

@SuppressWarnings("synthetic-access")
public class RenameFixtureAction extends Action implements TwistAction,
        IEditorActionDelegate {
    private Editor editor;

    public RenameFixtureAction(ResourceBundle bundle, String prefix,
            Editor editor) {
        this.editor = editor;
        // Binding the JDT rename-element command id lets the key binding for renaming Java
        // elements invoke this action in the editor.
        setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.rename.element");
    }

    public boolean isEnabledState(TextSelection selection) {
        Scenario scenario = editor.getScenario();
        Reference reference;
        try {
            reference = scenario.referenceAt(selection.getOffset(),
                    TwistCorePlugin.getDefault().runtimeLanguageFor(
                            editor.getProject()));
        }
        catch (Exception e) {
            // Any failure to locate a reference counts as disabled rather than propagating.
            return false;
        }
        return isApplicable(reference);
    }

    private boolean isApplicable(Reference reference) {
        try {
            // Only a reference that resolves to an IType qualifies; a reference that resolves to
            // anything else, or fails to resolve, yields false.
            return reference.resolve(editor.getElementResolver()) instanceof IType;
        }
        catch (Exception e) {
            return false;
        }
    }

    public void run() {
        // Both entry points share runInternal, so the menu action and the delegate behave the
        // same.
        runInternal();
    }

    public void run(IAction action) {
        runInternal();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // do nothing
    }

    /**
     * For any other kind of part, the previously held editor is kept.
     */
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        /*
         * action not enabled if the active part is not an DataTableEditor
         */
        if (!(targetEditor instanceof DataTableEditor))
            return;

        /*
         * access the twist data table editor for later use
         */
        editor = (Editor) targetEditor;
    }

    private void runInternal() {
        // Enablement is checked again against the current selection, so running on a reference
        // that is not a type does nothing; the cast assumes the selection provider returns a
        // TextSelection.
        if (!isEnabledState((TextSelection) editor.getSelectionProvider()
                .getSelection())) {
            return;
        }

        try {
            Shell shell = editor.getSite().getShell();
            // All dirty editors are saved before refactoring; if the user declines, saveEditors
            // returns false and nothing is renamed.
            boolean areFilesSaved = new RefactoringSaveHelper(RefactoringSaveHelper.SAVE_ALL).saveEditors(shell);
            if (!areFilesSaved) {
                return;
            }
            RefactoringElementProvider elementProvider = new FixtureRefactoringElementProvider(
                    editor.getTextViewer());
            DialogLauncher renameDialogLauncher = new RenameFixtureDialogLauncher(
                    shell, TwistCorePlugin.getDefault().languageFor(
                            editor.getProject()));
            RuntimeLanguage<?> runtime = TwistCorePlugin.getDefault()
                    .runtimeLanguageFor(editor.getProject());
            // The dialog starts from the name of the element to be refactored under the project's
            // language; a result with doIt false is ignored by rename.
            RephraseResult result = renameDialogLauncher
                    .launch(elementProvider.elementToBeRefactored(runtime
                            .language()).name);
            new PerformRenameRefactoring(editor.getTextViewer(),
                    elementProvider, runtime).rename(result);
        }
        catch (Exception e) {
            // Any failure, including an unchecked one from the rename, is rethrown wrapped in a
            // new RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
