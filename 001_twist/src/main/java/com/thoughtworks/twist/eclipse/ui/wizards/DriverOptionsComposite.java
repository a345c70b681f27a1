/*
 * Shows the selected driver's own option controls inside a group and pushes default field and
 * class names into that driver's options. Each selection disposes the previous group and builds a
 * new one. For a non-null driver, the driver then fills the group, the shared modify listener
 * fires, and the shell is repacked. Validity and error text come from the selected driver.
 */
package com.thoughtworks.twist.eclipse.ui.wizards;

import com.thoughtworks.twist.driver.core.ITwistDriverOptions;
import com.thoughtworks.twist.eclipse.core.projectsetup.IDriverSelectionListener;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverFacade;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

class DriverOptionsComposite implements IDriverSelectionListener {
	private TwistDriverFacade driver;
	private Composite customDriverOptionsContainer;
	private Group driverOptionsContainer;
	private final Composite parent;
	private final ModifyListener modifyListener;
	
	DriverOptionsComposite(Composite parent, ModifyListener modifyListener) {
		this.parent = parent;
		this.modifyListener = modifyListener;
	}
	
	/**
	 * For null (the None choice), the old controls are removed and an empty group takes their
	 * place, with no listener call or repack.
	 */
	public void driverSelected(TwistDriverFacade driver) {
		this.driver = driver;
		removeCustomOptionsUI();
		initialize(parent);
		buildStaticUI(driverOptionsContainer);
		if (driver == null)
			return;
		customDriverOptionsContainer = new Composite(driverOptionsContainer, SWT.NONE);
		customDriverOptionsContainer.setLayout(new GridLayout(1, false));
		customDriverOptionsContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The driver receives the wizard's modify listener, so edits in its own controls reach the
		// same handler.
		driver.getCustomOptionsUI(customDriverOptionsContainer, modifyListener);
		updateDriverOptions(driver);
		// Fires the listener with a null event right after the defaults are set, so its handler
		// sees the new driver's state.
		modifyListener.modifyText(null);
		resizeShell();
	}

	private void resizeShell() {
		parent.layout(true, true);
		parent.getShell().pack();
	}

	private void removeCustomOptionsUI() {
		if (driverOptionsContainer != null)
			driverOptionsContainer.dispose();
		driverOptionsContainer = null;
	}

	/**
	 * Overwrites any earlier "fieldName" and "class" settings with the driver's defaults on each
	 * selection.
	 */
	private void updateDriverOptions(TwistDriverFacade selectedDriver) {
		ITwistDriverOptions driverOptions = selectedDriver.options();
		driverOptions.setTwistSetting("fieldName", selectedDriver.defaultFieldName()); //$NON-NLS-1$
		driverOptions.setTwistSetting("class", selectedDriver.defaultClassName()); //$NON-NLS-1$
	}

	private void initialize(Composite composite) {
		driverOptionsContainer = new Group(composite, SWT.NONE);
		driverOptionsContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		driverOptionsContainer.setLayout(new GridLayout(1, false));
	}

	
	private void buildStaticUI(Composite composite) {
		new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateDriverOptions(driver);
			}
		};
	}

	/**
	 * With no driver selected there is nothing to check, so the panel reports valid.
	 */
	public boolean isValid() {
		if (driver != null && !driver.isValidOptions()) 
			return false;
		return true;
	}

	public String getErrorMessage() {
		return driver == null ? null : driver.getErrorMessage();
	}

}
