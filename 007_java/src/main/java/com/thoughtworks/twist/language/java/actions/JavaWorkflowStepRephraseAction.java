/*
 * Editor action that rephrases the workflow step at the selection. run first calls isEnabledState,
 * which needs a non-NULL Reference at the selection offset and needs EditOnListDetector to report
 * an edit on a workflow step. It then reads the current step text through Scenario.rename and
 * opens RephraseWorkflowStepDialog with it. If the user confirms, it moves the caret to the start
 * of its line and hands the result to JavaPerformRephraseRefactoring.rephrase. The public rephrase
 * method runs that same last step for callers that already hold a Reference and a result.
 */
package com.thoughtworks.twist.language.java.actions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.parser.SimpleListItemParser;
import com.thoughtworks.twist.core.refactoring.ParametersForRephrase;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.EditOnListDetector;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RefactoringElementProvider;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseDialog;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseResult;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseWorkflowStepStrategy;
import com.thoughtworks.twist.eclipse.ui.editor.actions.RephraseWorkflowStepDialog;
import com.thoughtworks.twist.eclipse.ui.editor.actions.WorkflowStepRephraseAction;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.jdt.ui.actions.SelectionDispatchAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.custom.StyledText;

public class JavaWorkflowStepRephraseAction extends SelectionDispatchAction implements TwistAction, WorkflowStepRephraseAction {

    private static final String REFACTOR_WORKFLOW_STEP = "Refactoring - Rephrase a Workflow Step";
    private static final String REPHRASE_SET_MSG = "Rename a step across scenarios with an option to add, remove or change the order of parameters.\n\nNote: '\\' can be used to escape characters only inside parameters";
    private static final String REPHRASE_STEP = "Rephrase the step";
    private final Editor editor;

    public JavaWorkflowStepRephraseAction(ResourceBundle bundle, String prefix, Editor editor) {
        super(editor.getEditorSite());
        this.editor = editor;
        // Takes the JDT command id for modifying method parameters, so that command's key binding
        // invokes this action in the scenario editor.
        setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.modify.method.parameters");
    }

    public void run() {
        TextSelection selection = (TextSelection) getTextEditor().getSelectionProvider().getSelection();
        if (!isEnabledState(selection)) {
            return;
        }
        // The reference is taken before the dialog opens, from the offset the user selected.
        Reference reference = editor.getScenario().referenceAt(selection.getOffset(),
                        TwistCorePlugin.getDefault().runtimeLanguageFor(editor.getProject()));
        try {
            RephraseResult rephraseResult = openDialogAndFetchResult();
            if (rephraseResult.doIt) {
                // The caret goes to the start of the selected line before the refactoring rewrites
                // the text.
                resetCursorPosition();
                new JavaPerformRephraseRefactoring(editor.getTextViewer().getProject(), reference, getTextEditor().getElementResolver(),
                                rephraseResult).rephrase();
            }
        } catch (Exception e) {
            // Any exception, checked or not, leaves run as a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    private void resetCursorPosition() {
        StyledText textWidget = getTextEditor().getTextViewer().getTextWidget();
        editor.setCaretPosition(textWidget.getOffsetAtLine(textWidget.getLineAtOffset(textWidget.getSelection().x)));
    }

    private RephraseResult openDialogAndFetchResult() {
        Scenario scenario = editor.getScenario();
        RefactoringElementProvider.OldName oldName = new RefactoringElementProvider.OldName();
        // Scenario.rename is called here to fill oldName for the selected offset; the
        // ParametersForRephrase given to it has an empty name and empty lists.
        ParametersForRephrase emptyNameForRephrase = new ParametersForRephrase("", new ArrayList<>(), new ArrayList<>());
        scenario.rename(editor.getTextViewer().getSelectedRange().x, oldName, editorLanguage(), emptyNameForRephrase);
        // The list-item parser reduces the raw line to its text, which becomes the dialog's
        // starting sentence.
        return getRenameDialog(REFACTOR_WORKFLOW_STEP, new SimpleListItemParser().parseSimpleListItem(oldName.name).text()).open();
    }

    private Language editorLanguage() {
        return TwistCorePlugin.getDefault().languageFor(editor.getProject());
    }

    private RephraseDialog getRenameDialog(String title, String name) {
        return new RephraseWorkflowStepDialog(editor, name, title, new RephraseWorkflowStepStrategy(editorLanguage()), REPHRASE_SET_MSG);
    }

    protected Editor getTextEditor() {
        return editor;
    }

    public boolean isEnabledState(TextSelection selection) {
        Scenario scenario = getTextEditor().getScenario();
        Reference reference;
        try {
            reference = scenario.referenceAt(selection.getOffset(), TwistCorePlugin.getDefault().runtimeLanguageFor(editor.getProject()));
        } catch (Exception e) {
            return false;
        }
        // The detector works on visual offsets, so the model offset is converted first.
        int visualOffset = scenario.toVisualOffset(selection.getOffset());
        EditOnListDetector listDetector = new EditOnListDetector(selection.getStartLine(), visualOffset, scenario);
        scenario.process(listDetector);
        if (isApplicable(reference) && listDetector.isEditOnWorkflowStep()) {
            return true;
        }
        return false;
    }

    public boolean isApplicable(Reference reference) {
        // Compared by identity with the shared NULL reference.
        if (reference != Reference.NULL) {
            return true;
        }
        return false;
    }

    public String getText() {
        return REPHRASE_STEP;
    }

    public void rephrase(Reference reference, RephraseResult result) {
        new JavaPerformRephraseRefactoring(editor.getTextViewer().getProject(), reference, getTextEditor().getElementResolver(), result).rephrase();
    }
}
