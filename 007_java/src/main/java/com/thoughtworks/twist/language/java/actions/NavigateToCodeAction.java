/*
 * "Show Code" action that opens the Java code bound to the scenario element at the selection. run,
 * isEnabledState and getText each re-read the active scenario editor into the shared editor field.
 * Each then lets Scenario.navigateTo drive a visitor at the selection offset: JavaNavigationAction
 * opens the code, EnablementAction gives the enabled state and GetNameAction gives the menu label.
 * Null, empty or non-text selections make run do nothing and make getText return the default
 * label.
 */
package com.thoughtworks.twist.language.java.actions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.DataTableEditor;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.DefaultOpenExtractedConceptAction;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.editor.actions.EnablementAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.GetNameAction;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class NavigateToCodeAction extends Action implements TwistAction, IEditorActionDelegate {

    private Editor editor;

    /**
     * Used for the actual navigation; enablement and the label instead ask the plugin for the
     * project's runtime language.
     */
    private final RuntimeLanguage<?> runtime;

    public NavigateToCodeAction(RuntimeLanguage<?> runtime) {
        this.runtime = runtime;
        // Takes the JDT open-editor command id, so that command's key binding triggers this action
        // in scenario editors.
        this.setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.open.editor");
    }

    public void run() {
        runInternal();
    }

    private void runInternal() {
        editor = Resources.getActiveScenarioEditor();
        ISelection selection = editor.getSelectionProvider().getSelection();
        // A null, non-text or empty selection ends the action with no navigation.
        if (selection == null || !(selection instanceof TextSelection) || TextSelection.emptySelection().equals(selection)) {
            return;
        }
        Scenario scenario = editor.getScenario();
        IProject project = editor.getProject();
        TextSelection textSelection = (TextSelection) selection;
        scenario.navigateTo(new JavaNavigationAction(runtime, DefaultOpenExtractedConceptAction.createActionWithInlineReporting(project, editor)), runtime,
                        textSelection.getOffset());
    }

    public boolean isEnabledState(TextSelection selection) {
        editor = Resources.getActiveScenarioEditor();
        Scenario scenario = editor.getScenario();
        EnablementAction action = new EnablementAction(editor.getElementResolver());
        scenario.navigateTo(action, TwistCorePlugin.getDefault().runtimeLanguageFor(editor.getProject()), selection.getOffset());
        // isValid is only meaningful after navigateTo has visited the element at the offset.
        return action.isValid;
    }

    public String getText() {
        editor = Resources.getActiveScenarioEditor();
        if (editor == null) {
            // With no active scenario editor the label falls back to the default, where '&' marks
            // the mnemonic letter.
            return "&Show Code";
        }
        Scenario scenario = editor.getScenario();
        ISelection selection = editor.getSelectionProvider().getSelection();
        if (selection == null || !(selection instanceof TextSelection) || TextSelection.emptySelection().equals(selection)) {
            return "&Show Code";
        }
        GetNameAction action = new GetNameAction();
        TextSelection textSelection = (TextSelection) selection;
        scenario.navigateTo(action, TwistCorePlugin.getDefault().runtimeLanguageFor(editor.getProject()), textSelection.getOffset());
        return action.getName();
    }

    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        // Editors that are not DataTableEditors are ignored and the previous editor stays;
        // runInternal re-reads the active editor in any case.
        if (!(targetEditor instanceof DataTableEditor)) {
            return;
        }
        this.editor = (Editor) targetEditor;
    }

    public void run(IAction action) {
        runInternal();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public ImageDescriptor getImageDescriptor() {
        return ImageDescriptor.createFromImage(TwistCorePlugin.getDefault().getTwistImageRegistry().get("navigate_to_code_icon"));
    }

}
