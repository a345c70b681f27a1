/*
 * Builds the single page of the reuse-existing-table wizard: an instruction label, a dropdown of
 * existing table fixtures and a grid for choosing columns. The dropdown and the grid both work
 * through the same mediator. The wizard later uses that mediator to write the table.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.reuseexisting;

import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.AbstractTableWizardPage;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.ExistingVsNewColumnsGridComposite;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.Mediator;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.TextLabel;
import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;

import org.eclipse.swt.widgets.Composite;

class ReuseExistingTablePage extends AbstractTableWizardPage {

	private static final String DESC = "Create a new table in the scenario by reusing an existing table.";

	private final Mediator mediator;

	public ReuseExistingTablePage(final ScenariosModel scenariosModel, final String pageTitle, final Mediator mediator) {
		super(scenariosModel, pageTitle, DESC, mediator);
		this.mediator = mediator;
	}

	@Override
	protected void createUIContents(final Composite composite) {
		new TextLabel(
				composite,
				"Select the columns from the 'Available Columns' list on the left and add them into the \n'Columns in Scenario' list on the right.");
		// Each selection change in the dropdown reaches the mediator as a tableSelected call.
		final TableNameDropdownComposite tableNameComposite = new TableNameDropdownComposite(composite, model);
		tableNameComposite.addSelectionListener(mediator);
		final ExistingVsNewColumnsGridComposite compositeGrid = new ExistingVsNewColumnsGridComposite(composite, mediator, model);
		compositeGrid.initialize();
	}

	@Override
	public void createControl(final Composite parent) {
		// Help is attached after super.createControl so that getControl() returns the control
		// which that call built.
		super.createControl(parent);
		TwistHelpSystem.setHelp(getControl(), "com.thoughtworks.twist.help.wizard_reuse_table");
	}
}
