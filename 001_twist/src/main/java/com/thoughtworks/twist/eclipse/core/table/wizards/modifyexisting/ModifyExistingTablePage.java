/*
 * Provides the only page of the modify-table wizard. Its title includes the table name, and its
 * message explains that columns can be rearranged or added. createUIContents lays out an
 * instruction label and an ExistingVsNewColumnsGridComposite bound to the shared mediator. The
 * grid is initialised before the mediator, so the mediator's fixture selection and column
 * population run once the grid has been set up.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.modifyexisting;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.AbstractTableWizardPage;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.ExistingVsNewColumnsGridComposite;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.TextLabel;
import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;

import org.eclipse.swt.widgets.Composite;

class ModifyExistingTablePage extends AbstractTableWizardPage {
    private final ModifyExistingTableMediator existingTablesMediator;

    public ModifyExistingTablePage(ScenariosModel fixtureModel, String pageTitle, Table table, ModifyExistingTableMediator existingTable) {
        super(fixtureModel, "Modify the existing Table  '" + table.getTableName() + "'", "", existingTable);
        this.existingTablesMediator = existingTable;
        super.setMessage("Rearrange existing columns or add new columns in the table.");
    }

    /**
     * The grid's initialize is called before the mediator's, so any column updates the mediator
     * triggers arrive after the grid is ready.
     */
    protected void createUIContents(Composite composite) {
        new TextLabel(composite, "Select the columns from the 'Available Columns' list on the left and add them into the \n" +
                "'Columns in Scenario' list on the right.");

        ExistingVsNewColumnsGridComposite compositeGrid = new ExistingVsNewColumnsGridComposite(composite, existingTablesMediator, model);
        compositeGrid.initialize();
        existingTablesMediator.initialize();
    }

    public void createControl(Composite parent) {
        // super.createControl builds the page control first, because setHelp needs the control
        // returned by getControl.
        super.createControl(parent);
        TwistHelpSystem.setHelp(getControl(), "com.thoughtworks.twist.help.wizard_modify_table");
    }
}
