/*
 * Reorders the fixtures of the open scenario for the project's runtime language, then puts the
 * caret at the start and saves and refreshes the editor. The constructor casts the given Editor to
 * ITextEditor for the TextEditorAction superclass, so the editor must implement that interface.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;

import java.util.ResourceBundle;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

public class OrganizeFixturesInScenarioAction extends TextEditorAction implements TwistAction {
    private final Editor editor;

    public OrganizeFixturesInScenarioAction(ResourceBundle bundle, String prefix, Editor editor) {
        super(bundle, prefix, (ITextEditor) editor);
        this.editor = editor;
    }

    public boolean isEnabledState(TextSelection sel) {
        return true;
    }

    public void run() {
        // The reorder runs inside the viewer's runRefreshingWholeScenario wrapper. The caret reset
        // and the save only happen after that call returns.
        editor.getTextViewer().runRefreshingWholeScenario(new Runnable() {
            public void run() {
                editor.getScenario().organizeFixtures(runtime());
            }
        });
        // Offset 0 is the start of the document.
        editor.setCaretPosition(0);
        editor.saveAndRefresh();
    }

    private RuntimeLanguage runtime() {
        return TwistCorePlugin.getDefault().runtimeLanguageFor(editor.getProject());
    }
}
