/*
 * Adds a data-table column for the static parameter at the caret of a precondition widget in the
 * active scenario editor, then inserts the user's dynamic parameter name into that widget.
 * isEnabled, which run checks first, requires a data table for the scenario and a static parameter
 * at the caret. The name comes from AddParameterDialog on the UI thread, and undo on the editor's
 * document is blocked once the change is applied.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.core.datatable.DataTable;
import com.thoughtworks.twist.core.datatable.DataTableFactory;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions.PreconditionWidget;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

public class AddPreconditionParameterToDataTableAction extends Action {

    private final PreconditionWidget widget;
    protected String paramName;

    public AddPreconditionParameterToDataTableAction(PreconditionWidget widget) {
        this.widget = widget;
    }

    public void run() {
        if (isEnabled()) {
            int caretOffset = widget.getStyledText().getCaretOffset();
            // The caret is read once and reused as the insertion offset, so the fragment text and
            // the insertion point agree.
            String staticParamName = widget.asSentence().fragmentAtOffset(caretOffset).visibleText();
            String dynamicParameterName = getParamName().trim();

            if (dynamicParameterName.equals("")) {
                return;
            }

	        ScenarioEditor scenarioEditor = getScenarioEditor();
	        addParameterToDataTable(staticParamName, dynamicParameterName, caretOffset);
            Resources.blockUndo(scenarioEditor.getDocument());
        }
    }

    void addParameterToDataTable(String staticParamName, String dynamicParameterName, int offset){
        ScenarioEditor scenarioEditor = getScenarioEditor();
	    scenarioEditor.addNewColumnToDataTable(staticParamName, dynamicParameterName);
        // Measured after the column is added but before the widget inserts the parameter, so
        // updateScenarioAndDataTable receives the markup length from before that insertion.
        int oldMarkupLength = scenarioEditor.getScenario().markupTextLength();
        widget.addDynamicParameter(dynamicParameterName, offset);
        scenarioEditor.updateScenarioAndDataTable(oldMarkupLength);
	}

    boolean isClickedParameter(int actualOffset) {
        return widget.isStaticParameterAt(actualOffset);
    }

    private String getParamName() {
        final ScenarioEditor scenarioEditor = getScenarioEditor();
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                paramName = new AddParameterDialog(scenarioEditor.getWidget()).getName();
            }
        });
        return paramName == null ? "" : paramName;
    }

    private ScenarioEditor getScenarioEditor() {
        return (ScenarioEditor) Resources.getActiveScenarioEditor();
    }

    /**
     * Computed on every call from the active editor and caret rather than stored, so the answer
     * tracks the current caret.
     */
    public boolean isEnabled() {
        ScenarioEditor scenarioEditor = getScenarioEditor();
        DataTable dataTable = DataTableFactory.getDataTable(scenarioEditor.scenarioPath());
        if (dataTable == DataTable.NONE)
            return false;
        int actualOffset = widget.getStyledText().getCaretOffset();
        boolean isStaticParameter = isClickedParameter(actualOffset);
        return isStaticParameter;
    }

    public String getText() {
        return "Add Parameter to Data Table";
    }
}
