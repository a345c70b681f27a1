/*
 * Editor action offered only when the scenario has parameters and no data table. It opens the
 * creation dialog, and on OK it wires the chosen flow action's table view into the editor. While
 * the view is up, editor clicks reach the view through EditorClickListener, the view reports
 * selections to a ParameterLineStyleModel that highlights them, and a create request writes the
 * table and rewrites the scenario. Hiding the view removes the click listener and the style model
 * and turns auto edit back on, undoing the setup.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.core.datatable.DataTable;
import com.thoughtworks.twist.core.datatable.DataTableFactory;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.EditorInteractionListener;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.eclipse.ui.editor.ParameterClickAdaptor;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

public class InsertNewDataTableAction extends TextEditorAction implements TwistAction , DataTableDialogListener{
    private final ScenarioEditor editor;
    private DataTableFlowAction action;

    public InsertNewDataTableAction(ResourceBundle bundle, ITextEditor iTextEditor) {
        super(bundle, "", iTextEditor);
        setText("Create a Data Table for this scenario");
        // The text editor must be a ScenarioEditor, or the constructor throws ClassCastException.
        editor = (ScenarioEditor) iTextEditor;
    }

    /**
     * run checks the same condition as isEnabledState, so it does nothing if a table already
     * exists or the scenario has no parameters.
     */
    public void run() {
        if (canInsertDataTable()) {
            launchDialog(this);
        }
    }

    private void launchDialog(final DataTableDialogListener listener) {
        // The dialog is opened on the display thread, and syncExec makes the caller wait for the
        // Runnable to finish.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                new DataTableCreationDialog(editor.getSite().getShell(), listener).open();
            }
        });
    }

    public void runWithEvent(Event event) {
        run();
    }

    private void hookEditorWithParameterTableView() {
        final ScenarioSourceViewer viewer = editor.getTextViewer();
        // okPressed sets action just before calling this method, so the chosen flow action decides
        // how the view starts.
        ParameterTableView parameterTableView = action.setUpView(editor);
        // Auto edit stays off until parameterTableViewHidden turns it back on.
        editor.disableAutoEdit();
        final ParameterLineStyleModel parameterLineStyleModel = new ParameterLineStyleModel(editor);
        parameterTableView.addListener(parameterLineStyleModel);
        viewer.addToLineStyleModels(parameterLineStyleModel);
        final EditorClickListener editorClickListener = new EditorClickListener(new ParameterClickAdaptor(editor.getScenario(), parameterTableView), parameterTableView);

        parameterTableView.addListener(new DataTableViewListener() {
            public void parameterSelected(List<ClickedParameter> parameters) {
            }

            public void handleError(String msg) {
                TwistCorePlugin.displayError("Duplicate parameter names", msg, "Parameter names must be unique. You may use the \"Merge\" option to indicate two parameters are same");
            }

            public void createDataTable(ParameterTableModel parameterTableModel) {
                // The caret moves to offset 0 before the scenario text is rewritten.
                editor.setCaretPosition(0);
                new DataTableOperation(editor).updateScenario(parameterTableModel);
                editor.dataTableCreated();
            }

            public void parameterTableViewHidden() {
                editor.removeInteractionListener(editorClickListener);
                viewer.removeFromLineStyleModels(parameterLineStyleModel);
                editor.enableAutoEdit();
            }
        });
        editor.addDataTableClickAndInteractionListeners(editorClickListener, parameterTableView);
    }

    /**
     * Offset clicks are resolved into parameters by the ParameterClickAdaptor, while clicks that
     * already carry a ClickedParameter go straight to the table view.
     */
    public static class EditorClickListener implements EditorInteractionListener, PreconditionInteractionListener {
        private final ParameterClickAdaptor paramClickAdaptor;
        private final ParameterTableView tableView;
        public EditorClickListener(ParameterClickAdaptor paramClickAdaptor, ParameterTableView tableView) {
            this.paramClickAdaptor = paramClickAdaptor;
            this.tableView = tableView;
        }

        public void mouseDown(int offset) {
            paramClickAdaptor.handleClick(offset);
        }

        public void mouseDown(ClickedParameter clickedParameter) {
            tableView.parameterClicked(clickedParameter);
        }

    }

    public boolean isEnabledState(TextSelection selection) {
        return canInsertDataTable();
    }

    private boolean canInsertDataTable() {
        if (scenarioHasParameters() && !scenarioHasTable())
            return true;
        return false;
    }

    private boolean scenarioHasParameters() {
        return !editor.getScenario().collectParameters().isEmpty();
    }

    private boolean scenarioHasTable() {
        // The table is looked up from the scenario file's filesystem location and compared by
        // reference with DataTable.NONE.
        if (DataTableFactory.getDataTable(editor.getFile().getLocation().toFile()) != DataTable.NONE)
            return true;
        return false;
    }

    /**
     * Cancel wires nothing, so the editor stays as it was.
     */
    public void cancelPressed() {
    }

    public void okPressed(DataTableFlowAction action) {
        this.action = action;
        hookEditorWithParameterTableView();
    }

}
