/*
 * Editor action that treats the parameter under the caret as if it had been clicked, handing it to
 * the parameter table view that belongs to this editor. Each run builds a fresh
 * ParameterClickAdaptor over the editor's current scenario.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.eclipse.ui.editor.ParameterClickAdaptor;

import java.util.ResourceBundle;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

public class UseSelectedParameterInDataTable extends TextEditorAction implements TwistAction {

	private final Editor editor;
	
	public UseSelectedParameterInDataTable(ResourceBundle bundle, ITextEditor textEditor) {
		super(bundle, "Moves parameter to data table", textEditor);
		// The cast requires the supplied text editor to be an Editor; any other kind fails here
		// with ClassCastException.
		this.editor = (Editor)textEditor;
	}

	@Override
	public void run() {
		useSelectedParameter();
	}
	
	@Override
	public void runWithEvent(Event event) {
		run();
	}

	private void useSelectedParameter() {
		ParameterClickAdaptor paramClickAdaptor = new ParameterClickAdaptor(editor.getScenario(), ParameterTableView.getView(editor));
		int offset = editor.getCaretPosition();
		paramClickAdaptor.handleClick(offset);
	}

	public boolean isEnabledState(TextSelection selection) {
		return true;
	}

}
