/*
 * Holds the state of the new-table wizard, decides whether it can finish, and then produces the
 * table. The page registers as finish-state and error listener, and the widget registers a
 * NewColumnsMediator and a source/package widget. Each table-name change or source/package status
 * change recomputes canFinish and pushes the result to the listener. canFinish checks, in order,
 * the table name, the columns and the source/package choice, and reports the first problem to the
 * error listener. createNewTable builds a header from the name and column names, adds one blank
 * row and inserts the table into the document. It then asks FixtureGenerator to create the
 * fixture, using this object for the source container and package names.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.insertnew;

import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.elements.TableHeader;
import com.thoughtworks.twist.core.elements.TableRow;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.code.generation.FixtureGenerator;
import com.thoughtworks.twist.eclipse.core.editor.table.Column;
import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.ErrorListener;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.FinishStateChangeListener;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.SourceAndPackageSelectionWidget;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.SourceContainerAndPackageFragmentProvider;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.TableValidator;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns.NewColumnsMediator;
import com.thoughtworks.twist.language.core.LanguageValidationModel;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.IDocument;

public class NewTableMediator implements SourceContainerAndPackageFragmentProvider {
    /**
     * Null until the user types; the name check treats null as empty.
     */
    private String tableName;
    private final int line;
    private final NewLine newline;
    private final ScenariosModel scenariosModel;
    private NewColumnsMediator newColumnsMediator;
    private SourceContainerAndPackageFragmentProvider sourceAndPackageSelectionContainer;
    private FinishStateChangeListener listener;
    /**
     * Starts valid with an empty message, so the source/package check passes until the widget
     * reports a status.
     */
    private SourcePackageValidationListener validationSpecification = new SourcePackageValidationListener();
    private ErrorListener errorListener;
    
    /**
     * Number of characters on the insertion line that the inserted table replaces.
     */
    private final int lengthToReplace;
    
    
    
    public NewTableMediator(int line, NewLine newline, ScenariosModel scenariosModel, int lengthToReplace) {
        this.line = line;
        this.newline = newline;
        this.scenariosModel = scenariosModel;
        this.lengthToReplace = lengthToReplace;
    }
    public void register(NewColumnsMediator newColumnsMediator) {
        this.newColumnsMediator = newColumnsMediator;
    }
    public void register(SourceAndPackageSelectionWidget sourceAndPackageSelectionContainer) {
        this.sourceAndPackageSelectionContainer = sourceAndPackageSelectionContainer;
        sourceAndPackageSelectionContainer.setValidationListener(validationSpecification);
    }
    public void registerFinishStateListener(FinishStateChangeListener listener) {
        this.listener = listener;
    }
    public void setTableName(String text) {
        this.tableName = text;
        notifyFinishStateChanged();
    }
    private void notifyFinishStateChanged() {
        // Requires a registered listener; the page registers itself in its constructor.
        this.listener.canFinish(canFinish());
    }
    /**
     * Has side effects: it sets or clears the message on the error listener, so calling it also
     * updates what the page shows.
     */
    public boolean canFinish() {
        LanguageValidationModel validationModel = scenariosModel.getValidationModel();
        if (!isValidTableName(validationModel)) {
            return false;
        }
        // Reached only when the name is valid; the column mediator's own message is reused so the
        // page shows why the columns block finishing.
        boolean areColumnsInTableOK = newColumnsMediator.canFinish();
        if (!areColumnsInTableOK) {
            errorListener.setError(newColumnsMediator.getError());
            return false;
        }
        boolean isSourcePackageOK = validationSpecification.isValid();
        if (!isSourcePackageOK) {
            errorListener.setError(validationSpecification.error());
            return false;
        }
        // All three checks passed, so any stale message is removed.
        this.errorListener.clearErrorMessage();
        return true;
    }
    private boolean isValidTableName(LanguageValidationModel validationModel) {
        // StringUtils.trim returns null for null, and isEmpty treats null and empty alike, so a
        // never-typed or blank name such as "   " gets the 'provide a table name' message.
        String trimmedTable = StringUtils.trim(tableName);
        if (StringUtils.isEmpty(trimmedTable)) {
            this.errorListener.setError("Please provide a table name");
            return false;
        }
        
        TableValidator validator = new TableValidator(scenariosModel);
        if (validator.isNotValidTableName(trimmedTable)) {
            this.errorListener.setError("\"" + trimmedTable + "\" is not a valid table name");
            return false;
        }
        // Checked after the name's format, so an invalid name never reaches the existing-fixture
        // lookup.
        if (validator.fixtureExists(trimmedTable)) {
            this.errorListener.setError("A table named \"" + trimmedTable + "\" already exists. Please use a different name or use the option to 'Reuse an Existing Table'");
            return false;
        }
        return true;
    }
    public Collection<Column> getColumns() {
        return newColumnsMediator.getColumns();
    }
    public Table getTable() {
        // Column names become header cells in the order getColumns returns them.
        return new Table(line, new TableHeader(this.tableName, asString(getColumns())), newline);
    }
    private String[] asString(Collection<Column> collection) {
        // Copies names in iteration order; with columns A and B the array is {"A", "B"}.
        String[] columnsArray = new String[collection.size()];
        int i=0;
        for (IColumn column : collection) {
            columnsArray[i++] = column.getName();
        }
        return columnsArray;
    }
    public String getSourceContainerName() {
        return sourceAndPackageSelectionContainer.getSourceContainerName();
    }
    public String getPackageName() {
        return sourceAndPackageSelectionContainer.getPackageName();
    }
    /**
     * Receives validity updates from the source/package widget and keeps the latest status for
     * canFinish.
     */
    private class SourcePackageValidationListener implements SourceAndPackageSelectionWidget.ValidationSpecification {
        private boolean isValid = true;
        private String errorMsg = "";
        public void validationStatusChanged(boolean isValid, String errorMsg) {
            this.isValid = isValid;
            this.errorMsg = errorMsg;
            // Each status change re-evaluates finishing, so the wizard buttons react to
            // source/package edits.
            NewTableMediator.this.notifyFinishStateChanged();
        }
        boolean isValid() {
            return isValid;
        }
        String error() {
            return errorMsg;
        }
    }
    public void registerErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }
    public ErrorListener getErrorListener() {
        return errorListener;
    }
    public ScenariosModel scenariosModel() {
        return scenariosModel;
    }
    public void createNewTable(IDocument document) {
        Table table = getTable();
        // A single row of empty cells is added so the new table has a row to fill in.
        table.addRow(createEmptyRow(table));
        
        // The table text goes into the document first; fixture generation follows and reads the
        // source container and package through this object.
        scenariosModel.insertTableInScenario(table, document, line, lengthToReplace);
        new FixtureGenerator(scenariosModel).createNewTable(table, document, this);        
    }
    private TableRow createEmptyRow(Table table) {
        // One empty string per header column: three columns give {"", "", ""}.
        String[] columns = new String[table.getHeader().getColumns().size()];
        for (int i=0; i < columns.length; i++) {
            columns[i] = "";
        }
        return new TableRow(columns);
    }
}
