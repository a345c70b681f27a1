/*
 * Editor action that opens the new-table wizard for the line where the selection starts. It
 * measures the text shown on that line and builds a ScenariosModel for the editor's project and
 * its runtime language. It then hands the line, the length and the document to
 * InsertNewTableWizard, which does the insertion when the user finishes.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.insertnew;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.eclipse.ui.editor.actions.insert.ActionOnEmptyLine;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public class InsertNewTableAction extends ActionOnEmptyLine implements TwistAction {
    public InsertNewTableAction(ScenarioEditor targetEditor) {
        super("Business Rules Table", targetEditor);
    }
    public String getText() {
        return "Insert a New Business Rules Table";
    }
    protected void insertAt(TextSelection selection) {
        Scenario scenario = editor.getScenario();
        int actualLine = selection.getStartLine();
        // The selection's document line is converted to a visual line to read the text displayed
        // there; its length is how many characters the inserted table replaces.
        String visualTextAtVisualLine = scenario.visualTextAtVisualLine(scenario.toVisualLineNumber(actualLine));
        int lengthToReplace = visualTextAtVisualLine.length();
        
        IDocument document = editor.getTextViewer().getDocument();
        RuntimeLanguage runtime = TwistCorePlugin.getDefault().runtimeLanguageFor(editor.getProject());
        ScenariosModel scenariosModel = new ScenariosModel(editor.getProject(), runtime);
        
        InsertNewTableWizard wizard = new InsertNewTableWizard(scenariosModel, selection.getStartLine(), lengthToReplace);
        // The document must be passed in before the dialog opens, because the wizard's addPages
        // reads it.
        wizard.initialize(document);
        final WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
        // Blocks until the wizard is closed.
        dialog.open();
    }
}
