/*
 * Manages a collapsible advanced-settings area in the project wizard: a toggle button with a
 * description label and, when expanded, a driver list and a driver options panel. The driver list
 * notifies both the options panel and this object, so the chosen driver is stored here and read
 * back by twistProjectProperties. Validity and error messages are delegated to the options panel
 * once it exists. Every toggle re-lays out and repacks the shell.
 */
package com.thoughtworks.twist.eclipse.ui.wizards;

import com.thoughtworks.twist.eclipse.core.projectsetup.IDriverSelectionListener;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverFacade;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class AdvancedSettingsComposite implements IDriverSelectionListener {

	private Composite advancedSettingsContainer;
	private Composite advancedSettingsComposite;
	private Button advancedButton;
	private final Composite parent;
	private DriverOptionsComposite driverOptions;
	private final ModifyListener modifyListener;
	private TwistDriverFacade driver;
	private Label advancedButtonDescription;

	/**
	 * Controls are created at once in the constructor, so parent must already use a layout that
	 * accepts GridData.
	 */
	AdvancedSettingsComposite(Composite parent, ModifyListener modifyListener) {
		this.parent = parent;
		this.modifyListener = modifyListener;
		createAdvancedControls(this.parent);
	}

	private void createAdvancedControls(Composite composite) {
		advancedSettingsContainer = new Composite(composite, SWT.NONE);
		advancedSettingsContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns hold the toggle button and its description side by side; the expanded area
		// spans both.
		advancedSettingsContainer.setLayout(new GridLayout(2, false));

		advancedButton = new Button(advancedSettingsContainer, SWT.PUSH);
		advancedButton.setFont(advancedSettingsContainer.getFont());
		advancedButton.setText(Messages.getString("TwistProjectWizard.Advanced_Settings") + ">>"); //$NON-NLS-1$ //$NON-NLS-2$
		advancedButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleAdvancedButtonSelect();
			}
		});
		advancedButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		advancedButtonDescription = new Label(advancedSettingsContainer, SWT.NONE);
		advancedButtonDescription.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, true, false));
		advancedButtonDescription.setText(Messages.getString("TwistProjectWizard.Advanced_Settings.Show.Description")); //$NON-NLS-1$
	}

	/**
	 * Toggles on whether the expanded area exists. Collapsing disposes it and resets the field to
	 * null, while expanding builds a fresh one, so each expansion starts with a new driver list
	 * and no driver chosen.
	 */
	private void handleAdvancedButtonSelect() {
		if (advancedSettingsComposite != null) {
			advancedSettingsComposite.dispose();
			advancedSettingsComposite = null;
			advancedButton.setText(Messages.getString("TwistProjectWizard.Advanced_Settings") + ">>");  //$NON-NLS-1$//$NON-NLS-2$
			advancedButtonDescription.setText(Messages.getString("TwistProjectWizard.Advanced_Settings.Show.Description")); //$NON-NLS-1$
		} else {
			advancedSettingsComposite = new Composite(advancedSettingsContainer, SWT.NONE);
			GridData layoutData = new GridData(SWT.FILL, SWT.FILL, false, false);
			layoutData.widthHint = 100;
			// A span of two places the expanded area under both the button and the label, with a
			// preferred width of 100.
			layoutData.horizontalSpan = 2;
			advancedSettingsComposite.setLayoutData(layoutData);
			advancedSettingsComposite.setLayout(new GridLayout());
			advancedButton.setText(Messages.getString("TwistProjectWizard.Advanced_Settings") + "<<"); //$NON-NLS-1$ //$NON-NLS-2$
			advancedButtonDescription.setText(Messages.getString("TwistProjectWizard.Advanced_Settings.Hide.Description")); //$NON-NLS-1$
			initialize(advancedSettingsComposite);
		}
		resizeShell();
	}

	/**
	 * Laying out first measures the changed children; pack then lets the shell grow on expand and
	 * shrink on collapse.
	 */
	private void resizeShell() {
		parent.getShell().layout(true, true);
		parent.getShell().pack();
	}

	private void initialize(Composite composite) {
		// Cleared because the new list starts with no choice made. Until a radio button is picked,
		// twistProjectProperties gets a null driver.
		driver = null;
		DriverListComposite driverList = new DriverListComposite(composite);
		driverOptions  = new DriverOptionsComposite(composite, modifyListener);
		// Listeners are called in registration order, so the options panel rebuilds before this
		// object records the driver.
		driverList.addListener(driverOptions);
		driverList.addListener(this);
	}
	
	/**
	 * True while the area has never been expanded, so the page counts as valid with default
	 * settings.
	 */
	public boolean isValid() {
		if (driverOptions == null)
			return true;
		return driverOptions.isValid();
	}

	public String getErrorMessage() {
		if (driverOptions == null)
			return null;
		return driverOptions.getErrorMessage();
	}
	
	/**
	 * Only the driver is carried; the other three properties are passed as null.
	 */
	public TwistProjectProperties twistProjectProperties() {
		return new TwistProjectProperties(driver, null, null, null);
	}

	public void driverSelected(TwistDriverFacade driver) {
		this.driver = driver;
		
	}
}
