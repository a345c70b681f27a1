/*
 * Adds licensee and key fields, prefilled with the saved values, to a caller's composite, and
 * keeps a copy of their text for getLicenseData. Each edit first refreshes that copy and then
 * calls the listener, so the listener already sees the new data.
 */
package com.thoughtworks.twist.eclipse.ui.license;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LicenseInputPanel {
	
	private Text licensee;
	private Text licenseKey;
	private String licenseKeyText;
	private String licenseeText;
	private final LicenseInputListener listener;

	public LicenseInputPanel(Composite parent, LicenseInputListener listener) {
		this.listener = listener;
		createInputs(parent);
		// Fills the copy before any edit, so getLicenseData works right away.
		updateLicense();
		
		// Registered after the fields are filled, so the initial text does not notify the
		// listener.
		ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateLicense();
				LicenseInputPanel.this.listener.inputChanged();
			}
		};
		licensee.addModifyListener(modifyListener);
		licenseKey.addModifyListener(modifyListener);
		
	}
	
	private void createInputs(Composite parent) {
		// Adds the label and field pairs straight into the parent, whose layout decides where they
		// go.
		new Label(parent, SWT.NULL).setText("Licensed &To: ");
		licensee = new Text(parent, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		licensee.setLayoutData(gridData);
		licensee.setText(TwistLicenseSupport.getSavedLicensee());

		new Label(parent, SWT.NULL).setText("License &Key: ");
		licenseKey = new Text(parent, SWT.MULTI | SWT.BORDER);
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		licenseKey.setLayoutData(gridData2);
		licenseKey.setText(TwistLicenseSupport.getSavedLicenseKey());
	}
	
	private void updateLicense() {
		licenseeText = licensee.getText();
		licenseKeyText = licenseKey.getText();
	}

	/**
	 * Built from the cached strings rather than the widgets, so it still works after the fields
	 * are disposed.
	 */
	public LicenseData getLicenseData() {
		return new LicenseData(licenseeText, licenseKeyText);
	}
}
