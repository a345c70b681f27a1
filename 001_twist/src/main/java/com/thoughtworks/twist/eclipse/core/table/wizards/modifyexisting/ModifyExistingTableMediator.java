/*
 * Coordinates the page that modifies an existing scenario table. On initialize it selects the
 * table's fixture, then builds the scenario column list from the names the scenario table already
 * uses, matching each name to a fixture column by setter name. showAddRemoveColumnsDialog opens
 * the add-columns dialog with a two-column name and default value provider, and hands the
 * confirmed columns back through notifyUserAddedColumnsChanged. canFinish and aboutToPerformFinish
 * both compare the names from getFullSetOfColumns with the scenario's original column names.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.modifyexisting;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.editor.table.Column;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.Mediator;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns.AddNewColumnsDialog;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns.NewColumns;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

final class ModifyExistingTableMediator extends Mediator {
    private final Table table;

    public ModifyExistingTableMediator(ScenariosModel scenariosModel, Table table) {
        super(scenariosModel);
        this.table = table;
    }

    public void showAddRemoveColumnsDialog(final String tableName, final Shell shell) {
        String[] columns = {"Column Name", "Default Value"};
        ColumnNameAndDefaultValueProvider valueProvider = new ColumnNameAndDefaultValueProvider(scenariosModel);
        final NewColumns newColumnsTable = new NewColumns(scenariosModel, columns, valueProvider);
        AddNewColumnsDialog addColumnsDialog = new AddNewColumnsDialog(tableName, getNewlyAddedColumns(), getExistingColumns(), shell,
                scenariosModel, newColumnsTable);
        if (addColumnsDialog.open() == Window.OK) {
            notifyUserAddedColumnsChanged(addColumnsDialog.getColumns());
        }
    }

    /**
     * Dropping any original column requires the user's confirmation. For example, original [a, b,
     * c] and new [a, c, d] leave [b] after removeAll, so the confirm dialog opens. With original
     * [a, b] and new [b, a, c] nothing is left over, and the method returns true without asking.
     */
    public boolean aboutToPerformFinish(final Shell shell) {
        final List<String> newSetOfColumns = ScenariosModel.asColumnNames(getFullSetOfColumns());
        final Collection<String> originalColumnsInScenario = scenariosModel.columnsFromScenario(table);
        originalColumnsInScenario.removeAll(newSetOfColumns);
        if (originalColumnsInScenario.isEmpty())
            return true;
        return MessageDialog
                .openConfirm(
                        shell,
                        "Remove existing columns in Scenario table '" + table.getTableName() + "'",
                        "You have removed one or more columns from the table '"
                                + table.getTableName()
                                + "'.  This will remove data from existing rows. Do you want to continue?");
    }

    /**
     * tableSelected is given the table's fixture before population, because
     * populateColumnsInScenarioTable matches scenario names against getExistingColumns.
     */
    public void initialize() {
        tableSelected(scenariosModel.getProject(), table.asFixture());
         populateColumnsInScenarioTable();
    }

    private void populateColumnsInScenarioTable() {
        final List<Column> existingColumnsInFixture = getExistingColumns();
        final Set<String> columnNamesInScenario = scenariosModel.columnsFromScenario(table);
        // A LinkedHashSet keeps the columns in the order in which columnsFromScenario yields their
        // names.
        final Set<Column> columnsInScenario = new LinkedHashSet<Column>();
        for (String columnName : columnNamesInScenario) {
            columnsInScenario.add(findExistingColumnWithName(columnName, existingColumnsInFixture));
        }
        updateColumnsInScenarioTable(columnsInScenario);
    }

    /**
     * Fixture columns are scanned in order, and the first whose setter equals the setter for the
     * scenario name wins. That column object is renamed in place and returned. When nothing
     * matches, a new existing Column is created with the scenario name.
     */
    protected Column findExistingColumnWithName(String columnName, final List<Column> existingColumnsInFixture) {
        for (Column existingColumn : existingColumnsInFixture) {
            String setterForColumnNameInScenario = scenariosModel.setterForColumn(columnName);
            String setterForColumnInFixture = scenariosModel.setterForColumn(existingColumn);
            if (setterForColumnInFixture.equals(setterForColumnNameInScenario)) {
                // Same setter: reuse the fixture column under the name used in the scenario
                existingColumn.reName(columnName);
                return existingColumn;
            }
        }
        return Column.createExisting(columnName);
    }

    /**
     * Finishing is blocked when no columns remain, or when the names equal the originals in the
     * same order. Because List.equals is order-sensitive, a pure reorder counts as a change:
     * original [a, b] against new [b, a] allows finishing.
     */
    public boolean canFinish() {
        List<String> newSetOfColumns = ScenariosModel.asColumnNames(getFullSetOfColumns());
        if (newSetOfColumns.size() == 0)
            return false;
        Collection<String> originalColumnsInScenario = scenariosModel.columnsFromScenario(table);
        return !newSetOfColumns.equals(new ArrayList<String>(originalColumnsInScenario));
    }
}
