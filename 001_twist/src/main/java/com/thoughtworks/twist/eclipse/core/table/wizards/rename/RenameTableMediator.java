/*
 * Holds the state of a table-rename dialog and checks each edit against the scenarios model. On
 * construction it collects the scenario columns that match a fixture column as the editable rename
 * list, and caches the fixture's columns for duplicate checks. The view calls setTableName as the
 * name is typed and the validate methods as a column cell is typed or committed. Each check keeps
 * one pending error for the table name and one for columns, and reports the table error first to
 * the registered error listener. canFinish is true only while neither error is set; the wizard
 * later reads the new name and the column list.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.rename;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.editor.table.Column;
import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.CanFinishProvider;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.ErrorListener;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.FinishStateChangeListener;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.TableValidator;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns.CellValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class RenameTableMediator  implements CanFinishProvider, CellValidator {

    /**
     * Proposed table name; it stays at the last accepted value while a typed name is rejected.
     */
    private String currentTableName;

    /**
     * Pending error messages, where null means no problem; both must be null for canFinish to
     * return true.
     */
    private String tableError;
    private String columnError;

    private final ScenariosModel model;

    private final Table tableElement;
    /**
     * The same list is returned by getColumnsAfterRename and getInputColumns and is shown in the
     * view, so all of them see the same column objects.
     */
    private List<RenameColumn> inputColumns;
    /**
     * Fixture columns that a renamed column is compared against in the duplicate check.
     */
    private Set<Column> existingColumnsInFixture;

    private FinishStateChangeListener finishStateListener;
    private ErrorListener errorListener;

    public RenameTableMediator(final Table table, ScenariosModel model) {
        this.tableElement = table;
        this.model = model;
        this.inputColumns = columnsInScenario(model, tableElement);
        this.existingColumnsInFixture = model.columnsFromFixture(table);
        currentTableName = table.getTableName();
    }

    /**
     * Keeps each scenario column name that matches some fixture column, in the scenario set's
     * iteration order; for scenario names {a, b} where only a matches, the list holds one
     * RenameColumn for a. Unmatched names are left out and so cannot be renamed.
     */
    private List<RenameColumn> columnsInScenario(final ScenariosModel model,
                                                 final Table table) {
        Set<String> columnsNamesFromScenario = model
                .columnsFromScenario(table);
        Set<Column> columnsInFixture = model.columnsFromFixture(table);
        List<RenameColumn> columns = new ArrayList<RenameColumn>();
        for (String columnName : columnsNamesFromScenario) {
            RenameColumn columnInFixture = columnInFixture(columnName,
                    columnsInFixture, model.getLanguage());
            if (columnInFixture != null) {
                columns.add(columnInFixture);
            }
        }
        return columns;

    }

    /**
     * Returns a RenameColumn for the scenario name as soon as one fixture column matches it, or
     * null when none match or the fixture set is empty.
     */
    private RenameColumn columnInFixture(String columnInScenario,
                                         Set<Column> columnsInFixture, Language language) {
        for (Column columnInFixture : columnsInFixture) {
            RenameColumn tableColumn = new RenameColumn(Column
                    .createExisting(columnInScenario), language);
            if (tableColumn.isSame(columnInFixture)) {
                return tableColumn;
            }
        }
        return null;
    }

    /**
     * Both listeners must be registered before any set or validate call, since updates call them
     * without a null check.
     */
    public void registerFinishStateListener(
            final FinishStateChangeListener finishStateListener) {
        this.finishStateListener = finishStateListener;
    }

    public void registerErrorListener(final ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public boolean canFinish() {
        if (tableError == null && columnError == null)
            return true;
        return false;
    }

    public List<RenameColumn> getColumnsAfterRename() {
        return inputColumns;
    }

    public String getTableName() {
        return currentTableName;
    }

    /**
     * Clears the old table error first, so each call judges only the new name. A rejected name
     * sets the error but leaves currentTableName at its last accepted value; typing a name that
     * already has a fixture keeps the earlier name while the error shows.
     */
    public void setTableName(final String newName) {
        tableError = null;
        TableValidator validator = new TableValidator(model);
        if (validator.isSame(newName, tableElement.getTableName())) {
            // back to the original name: drop any earlier pending rename
            currentTableName = newName;
            updateErrorAndFinishStatus();
            return;
        }
        if (validator.isNotValidTableName(newName)) {
            tableError = "'" + newName + "' is not a valid table name";
        } else if (validator.fixtureExists(newName)) {
            tableError = "A Table by the name " + "'" + newName
                    + "' exists.";
        } else {
            currentTableName = newName;
        }
        updateErrorAndFinishStatus();
    }

    /**
     * Sends the current error, then notifies the finish listener; the flag is always true, and the
     * page ignores it and re-reads canFinish through its button update.
     */
    private void updateErrorAndFinishStatus() {
        updateError();
        finishStateListener.canFinish(true);
    }

    /**
     * Shows at most one message, with the table error taking precedence; a null message clears the
     * shown error once both are resolved.
     */
    private void updateError() {
        String errorMessage = null;
        if (tableError != null) {
            errorMessage = tableError;
        } else if (columnError != null) {
            errorMessage = columnError;
        }
        errorListener.setError(errorMessage);
    }

    /**
     * Runs while a cell is being typed: it sets or clears the column error and shows it, but does
     * not refresh the finish buttons, which only happens in validateEditComplete.
     */
    public void validateTextTyped(final String value) {
        columnError = null;
        TableValidator validator = new TableValidator(model);
        if (!validator.isValidColumnName(value)) {
            columnError = "'" + value + "' is an invalid column name.";
        }
        updateError();
    }

    /**
     * On commit the name syntax is checked first and duplicates second, so a duplicate is reported
     * only for a valid name.
     */
    public void validateEditComplete(final IColumn column) {
        columnError = null;
        TableValidator validator = new TableValidator(model);
        if (!validator.isValidColumnName(column.getFieldName())) {
            columnError = "'" + column.getName()
                    + "' is an invalid column name.";
        } else if (isDuplicate(column, validator)) {
            columnError = "'" + column.getFieldName() + "' already exists.";
        }
        updateErrorAndFinishStatus();
    }

    /**
     * The column must be a RenameColumn or the cast throws. An unchanged column is never reported
     * as a duplicate; a renamed one is compared with every other rename column and every fixture
     * column.
     */
    public boolean isDuplicate(final IColumn column, TableValidator validator) {
        RenameColumn renamed = (RenameColumn) column;
        if (renamed.isRenamed()) {
            Collection<IColumn> otherColumns = columnsToCompareAgainst(renamed);
            return validator.isDuplicate(column, otherColumns);
        } 
        return false;
    }

    private Collection<IColumn> columnsToCompareAgainst(final RenameColumn column) {
        // Works on a copy so the removal does not alter inputColumns; remove drops the first
        // element equal to the column being checked.
        ArrayList<IColumn> toCompare = new ArrayList<IColumn>(inputColumns);
        toCompare.remove(column);
        toCompare.addAll(existingColumnsInFixture);
        return toCompare;
    }

    public ScenariosModel scenariosModel() {
        return model;
    }

    public Table getTable() {
        return this.tableElement;
    }

    public List<RenameColumn> getInputColumns() {
        return this.inputColumns;
    }

}
