/*
 * Wizard page that hosts the rename widget and mirrors the mediator's state. It registers itself
 * as the mediator's error and finish-state listener, shows each reported error as the page error,
 * and answers completion and next-page queries from mediator.canFinish. Each finish-state notice
 * triggers a button update in the wizard container, which in turn queries these methods again.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.rename;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.ErrorListener;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.FinishStateChangeListener;
import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;
import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

class RenameTablePage extends WizardPage implements FinishStateChangeListener,
		ErrorListener {

	private RenameTableMediator mediator;

	public RenameTablePage(String pageTitle, final RenameTableMediator mediator) {
		// The page name is built from the table's current name.
		super("Rename the existing Table  " + "'"
				+ mediator.getTable().getTableName() + "'");
		this.mediator = mediator;
		// Registering here, before any control exists, gives the mediator its listeners before the
		// name field or a cell editor can fire.
		this.mediator.registerErrorListener(this);
		this.mediator.registerFinishStateListener(this);
		super.setMessage("Rename table name or column name(s)");
	}

	protected void createUIContents(Composite composite) {
		SWTUtils.wrappableLabel(composite,
				"Rename the table columns by changing them below.");
		RenameTableWidget widget = new RenameTableWidget(TwistCorePlugin
				.getDefault().getFontRegistry(), mediator);
		widget.createPartControl(composite);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(1, true));
		createUIContents(composite);
		setControl(composite);
		setPageComplete(false);
		TwistHelpSystem.setHelp(this.getControl(),
				"com.thoughtworks.twist.help.wizard_rename_table");

	}

	public boolean canFlipToNextPage() {
		return mediator.canFinish();
	}

	@Override
	public boolean isPageComplete() {
		return mediator.canFinish();
	}

	@Override
	public Image getImage() {
		return TwistCorePlugin.getDefault().getTwistImageRegistry()
				.get("table_wizard_icon");
	}

	/**
	 * The argument is ignored: updateButtons re-reads isPageComplete, which asks the mediator. The
	 * page must already be attached to a wizard with a container.
	 */
	public void canFinish(boolean canFinish) {
		getWizard().getContainer().updateButtons();
	}

	public void clearErrorMessage() {
		setErrorMessage(null);
	}

	/**
	 * A null error clears the page's error message.
	 */
	public void setError(String error) {
		setErrorMessage(error);
	}

}
