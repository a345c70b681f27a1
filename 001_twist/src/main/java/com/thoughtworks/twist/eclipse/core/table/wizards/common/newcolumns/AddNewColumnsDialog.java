/*
 * Shows a resizable title-area dialog in which the user adds, removes and edits new columns for an
 * existing table. The dialog owns a NewColumnsMediator, connects the supplied NewColumns widget
 * and a NewColumnsDialogArea to it, and seeds it with copies of the columns passed in. The
 * mediator reports back in two ways: a finish listener turns the OK button on or off, and this
 * dialog, as ErrorListener, shows or clears the title-area error message. Callers read the result
 * through getColumns.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns;

import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.editor.table.Column;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.ErrorListener;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.FinishStateChangeListener;
import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AddNewColumnsDialog extends TitleAreaDialog implements ErrorListener {
	
	private NewColumnsDialogArea messageTableButtonsComposite;
	private final List<Column> userAddedColumns;
	private final String tableName;
	private NewColumnsMediator newColumnsMediator;
	private NewColumns newColumnsTable;

	public AddNewColumnsDialog(String tableName, List<Column> newlyAddedColumns, List<Column> existingColumns, Shell parentShell, ScenariosModel model, NewColumns newColumnsTable) {
		super(parentShell);
		this.tableName  = tableName;
		// Edits in the dialog act on these copies, made by each column's copy(), and not on the
		// caller's list.
		this.userAddedColumns = copy(newlyAddedColumns);
		this.newColumnsMediator = new NewColumnsMediator(new FinishStateChangeListener() {
			public void canFinish(boolean finish) {
				enableFinish(finish);
			}
		}, model, existingColumns);	
		this.newColumnsTable = newColumnsTable;
	}

	public Collection<Column> getColumns() {
		return newColumnsMediator.getColumns();
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite)super.createDialogArea(parent);
		setTitle("Add/Remove new columns in existing Table '" + tableName + "'");
    	setMessage(""); 
    	Dialog.applyDialogFont(parent);
    	// The table must get the mediator before its widgets are built, because createPartControl
    	// creates the name cell editor whose listener captures the mediator reference at that
    	// moment.
    	newColumnsTable.initialize(newColumnsMediator);
    	newColumnsMediator.register(newColumnsTable);
    	messageTableButtonsComposite = new NewColumnsDialogArea(newColumnsMediator, newColumnsTable);
    	newColumnsMediator.registerErrorListener(this);
        messageTableButtonsComposite.createPartControl(dialogArea);
        // The mediator is seeded only after createPartControl has built the table and its viewer,
        // so the columns can be shown.
        newColumnsMediator.updateUserAddedColumns(userAddedColumns);
        TwistHelpSystem.setHelp(getShell().getParent(), "com.thoughtworks.twist.help.dialog_addnew_columns");
        return dialogArea;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Add/Remove new columns");
	}
	
	private List<Column> copy(List<Column> columns) {
		List<Column> copy = new ArrayList<Column>();
		for (Column column: columns) {
			copy.add((Column) column.copy());
		}
		return copy;
	}

	
	/**
	 * Called through the mediator's finish listener; it looks up the OK button that the dialog's
	 * button bar created.
	 */
	public void enableFinish(boolean shouldEnable) {
		getButton(IDialogConstants.OK_ID).setEnabled(shouldEnable);
	}

	public void clearErrorMessage() {
		// A null message clears the title-area error text.
		setErrorMessage(null);
	}

	public void setError(String error) {
		setErrorMessage(error);		
	}
}
