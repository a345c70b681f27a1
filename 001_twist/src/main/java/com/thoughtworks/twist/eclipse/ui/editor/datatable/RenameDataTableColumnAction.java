/*
 * Menu action that renames the widget's selected column: it asks for a new name in a dialog on the
 * display thread, keeps the old name when the trimmed answer is empty, and then has the editor
 * rename the column.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import com.thoughtworks.twist.eclipse.core.editor.DataTableEditor;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.datatable.ParameterNameDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

public class RenameDataTableColumnAction extends Action {
	private DataTableEditor scenarioEditor;
	protected String paramName;

	public RenameDataTableColumnAction(DataTableEditor editor) {
		this.scenarioEditor = editor;
	}

	public String getText() {
		return "Rename Column";
	}

	public void run() {
		DataTableWidget widget = this.scenarioEditor.getWidget();
		String selectedColumn = widget.getSelectedColumn();
		// A blank or all-space answer keeps the selected column's current name.
		String newName = this.getParamName(selectedColumn).equals("") ? selectedColumn : paramName;
		this.renameDataTableColumn(selectedColumn, newName);
		Resources.blockUndo(this.scenarioEditor.getDocument());
	}

	private void renameDataTableColumn(String selectedColumn, String newName) {
		this.scenarioEditor.renameColumn(selectedColumn, newName);
	}
	private String getParamName(final String oldName){
		// syncExec blocks until the dialog code has run on the display thread, so paramName is set
		// before it is returned.
		Display.getDefault().syncExec( new Runnable(){
		    public void run(){
		    	ParameterNameDialog dialog = new ParameterNameDialog(scenarioEditor.getWidget(), oldName);
		        paramName = dialog.getName().trim();
		    }
		});
		return paramName;
	}
}
