/*
 * Runs the push-to-implementation refactoring on the editor's current text selection. The class
 * works both as a TextEditorAction and as an IEditorActionDelegate. Each call to refactoring
 * builds a fresh PushToImplementationRefactoring from the selected region, the editor, the
 * project's language, a source modifier from the project's factory and the runtime language. Both
 * the enablement check and the two run paths use it, and the handler executes it only when
 * canPushToImplementation holds. setActiveEditor replaces the editor that later calls read.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.PushToImplementationRefactoring;
import com.thoughtworks.twist.eclipse.ui.refactoring.PushToImplementationRefactoringHandler;

import java.util.ResourceBundle;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

public class PushToImplementationRefactoringAction extends TextEditorAction implements TwistAction, IEditorActionDelegate {
    /**
     * This field is not final because setActiveEditor swaps it when the delegate is bound to
     * another editor part. That part must be an Editor, or the cast there fails.
     */
    private Editor editor;

    public PushToImplementationRefactoringAction(ResourceBundle bundle, String prefix, ITextEditor textEditor, Editor editor) {
        super(bundle, prefix, textEditor);
        this.editor = editor;
    }

    public void run() {
        runInternal();
    }

    private void runInternal() {
        try {
            final PushToImplementationRefactoring refactoring = refactoring();
            if (refactoring.canPushToImplementation()) {
                PushToImplementationRefactoringHandler pushToImplementationRefactoringHandler = new PushToImplementationRefactoringHandler(this.editor, refactoring);
                pushToImplementationRefactoringHandler.execute();
            }
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    private PushToImplementationRefactoring refactoring() {
        // The cast expects the selection provider to return a TextSelection. Its offset and length
        // become the region; for example, offset 10 and length 0 give an empty region at 10.
        TextSelection selection = (TextSelection) this.editor.getSelectionProvider().getSelection();
        IRegion region = new Region(selection.getOffset(), selection.getLength());
        final IProject project = this.editor.getProject();
        final Language language = TwistCorePlugin.getDefault().languageFor(project);
        return new PushToImplementationRefactoring(region, editor, language, TwistCorePlugin.getDefault().sourceModifierFactoryForProject(project).sourceModifier(), TwistCorePlugin
                .getDefault().runtimeLanguageFor(project));
    }

    /**
     * The sel argument is not used. Enablement is recomputed from the editor's live selection,
     * which builds a new refactoring on each check.
     */
    public boolean isEnabledState(TextSelection sel) {
        return refactoring().canPushToImplementation();
    }

    public String getText() {
        return "Push To Implementation";
    }

    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        this.editor = (Editor) targetEditor;
    }

    public void run(IAction action) {
        runInternal();
    }

    /**
     * Nothing is tracked here because refactoring() reads the selection at the moment it runs.
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }

}
