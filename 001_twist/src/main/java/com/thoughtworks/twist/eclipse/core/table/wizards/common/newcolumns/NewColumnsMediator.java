/*
 * Coordinates a wizard's editable list of new table columns with its buttons and its validation.
 * User actions on the column table come in here: adding or removing a column, marking or unmarking
 * an assertion, and selecting a row. Each one changes the registered NewColumns widget and then
 * calls armButtons. armButtons revalidates every new column and enables or disables the
 * add/remove, assertion and up/down buttons for the current selection. Validation keeps one shared
 * error string; notifyFinishState pushes it to the error listener and tells the finish-state
 * listener whether the wizard may finish. The NewColumns and AddRemoveColumnsButtons instances
 * must be registered before any of these actions run.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns;

import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.editor.table.Column;
import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.ErrorListener;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.FinishStateChangeListener;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.TableValidator;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.UpDownButtonsComposite;
import com.thoughtworks.twist.eclipse.core.table.wizards.rename.RenameColumn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Button;

public class NewColumnsMediator implements CellValidator {
    /**
     * Starts as ErrorListener.NONE so validation can report before registerErrorListener is
     * called.
     */
    private ErrorListener errorListener = ErrorListener.NONE;
    private final FinishStateChangeListener stateChangeListener;
    private final ScenariosModel model;
    /**
     * Columns that already exist in the table; they take part only in duplicate-name checks and
     * are not part of what getColumns returns.
     */
    private final List<Column> existingColumns;
    private NewColumns newColumns;
    private AddRemoveColumnsButtons addRemoveColumnsButtons;
    private UpDownButtonsComposite upDown;
    /**
     * Message of the latest validation failure, or null when the last pass found nothing wrong;
     * canFinish depends on it.
     */
    private String error;
    
    public NewColumnsMediator(FinishStateChangeListener userActionListener, ScenariosModel model, List<Column> existingColumns) {
        this.stateChangeListener = userActionListener;
        this.model = model;
        this.existingColumns = existingColumns;
        // Placeholder that ignores enable calls, so armButtons works before
        // registerUpdownComposite installs the real composite.
        this.upDown = new UpDownButtonsComposite() {
            public void upEnabled(boolean enabled) {
            }
            public void downEnabled(boolean enabled) {
            }
        };
    }
    public NewColumnsMediator(FinishStateChangeListener userActionListener, ScenariosModel scenariosModel){
        // With no existing columns, duplicates are checked only among the new columns.
        this(userActionListener, scenariosModel, Collections.EMPTY_LIST);
    }
    
    public void register(NewColumns newColumnsTable) {
        this.newColumns = newColumnsTable;
    }
    public void registerErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }
    public void handleRowSelection(IColumn firstElement) {
        armButtons();
    }
    public void addAssertion(Button button) {
        IColumn column = this.newColumns.getSelectedColumn();
        column.markAsAssertion();
        newColumns.updateSelection();
        armButtons();
    }
    public void addColumn() {
        // The new column is opened for editing straight away, and armButtons then revalidates, so
        // the default name is checked like any other.
        newColumns.addColumn(Column.createNew("New Column"));
        newColumns.triggerMouseDown();
        newColumns.editLastColumn();
        armButtons();
    }    
    public void removeAssertion(Button button) {
        IColumn column = newColumns.getSelectedColumn();
        column.removeAssertion();
        newColumns.updateSelection();
        armButtons();
    }
    public void removeColumn() {
        // The index is read before removal because the selection is gone afterwards; with columns
        // A, B, C and B selected, index 1 is passed on so the column above can be selected.
        int selectionIndex = newColumns.getSelectedIndex();
        Column column = newColumns.getSelectedColumn();
        newColumns.removeColumn(column);
        newColumns.selectColumnAbove(selectionIndex);
        armButtons();
    }

    public void validateTextTyped(String value) {
        // Checks only the format of the text being typed, not duplicates; the full check runs in
        // validateEditComplete.
        error = null;
        TableValidator validator = new TableValidator(model);
        if (!validator.isValidColumnName(value)) {
            error = "'" + value + "' is not an acceptable column";
        }
        notifyFinishState();
    }
    public void validateEditComplete(IColumn editedColumn) {
        validateColumns();
    }
    /**
     * Leaves error unchanged when the column passes, so a failure from an earlier column in the
     * same pass stays recorded.
     */
    private void validateColumn(IColumn editedColumn, TableValidator validator) {
        if (!validator.isValidColumnName(editedColumn.getName())) {
            error = "'" + editedColumn.getName() + "' is not an acceptable column";
        } else if (validator.isDuplicate(new RenameColumn(editedColumn, model.getLanguage()), toCompare(editedColumn))) {
            error = "A column with the name '" + editedColumn.getName() + "' already exists";
        }
    }
    private Collection<IColumn> toCompare(IColumn editedColumn) {
        // Combines existing and new columns and drops the edited one, so a column is never
        // reported as a duplicate of itself; remove drops a single equal entry.
        List<IColumn> allColumns = new ArrayList<IColumn>(existingColumns);
        allColumns.addAll(newColumns.getColumns());
        allColumns.remove(editedColumn);
        return allColumns;
    }
    private void notifyFinishState() {
        errorListener.setError(error);
        stateChangeListener.canFinish(canFinish());
    }
    public void armButtons() {
        // Validation runs first so the finish state and error message stay current even when
        // nothing is selected.
        validateColumns();
        int selectionIndex = newColumns.getSelectedIndex();
        // -1 means no row is selected.
        if (selectionIndex == -1) {
            disableButtons();
            return;
        }
        addRemoveColumnsButtons.enableRemove(true);
        if (newColumns.getSelectedColumn().isAssertion()) {
            addRemoveColumnsButtons.enableRemoveAssertion();
        } else {
            addRemoveColumnsButtons.enableAddAssertion();
        }
        upDown.upEnabled(isNotFirstElement(selectionIndex));
        upDown.downEnabled(isNotLastElement(selectionIndex));
    }
    
    public void validateColumns() {
        // Reset before the loop; when several columns fail, the message left is the one from the
        // last failing column.
        error = null;
        TableValidator validator = new TableValidator(model);
        for (IColumn column : newColumns.getColumns()) {
            validateColumn(column, validator);
        }
        notifyFinishState();
    }
    private void disableButtons() {
        this.addRemoveColumnsButtons.enableRemove(false);
        this.addRemoveColumnsButtons.disableAssertion();
        this.upDown.upEnabled(false);
        this.upDown.downEnabled(false);
    }

    public void updateUserAddedColumns(List<Column> userAddedColumns) {
        newColumns.addColumns(userAddedColumns);
    }
    public Collection<Column> getColumns() {
        return newColumns.getColumns();
    }
    public boolean canFinish() {
        // Finishing needs no error and at least one new column; an empty column list blocks finish
        // even with no error.
        if (error == null && !newColumns.getColumns().isEmpty()) {
            return true;
        }
        return false;
    }
    public void register(AddRemoveColumnsButtons addRemoveColumnsButtons) {
        this.addRemoveColumnsButtons = addRemoveColumnsButtons;
    }
    public void registerUpdownComposite(UpDownButtonsComposite upDown) {
        this.upDown = upDown;
    }
    private boolean isNotLastElement(int index) {
        // True for every index but the last: with three columns, indexes 0 and 1 give true and 2
        // gives false.
        if (index >= 0 && index < getColumns().size() - 1) return true;
        return false;
    }
    private boolean isNotFirstElement(int index) {
        if (index > 0) return true;
        return false;
    }
    public String getError() {
        return error;
    }
}
