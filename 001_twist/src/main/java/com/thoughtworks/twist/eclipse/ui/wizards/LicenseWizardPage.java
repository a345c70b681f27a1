/*
 * Wizard page that holds the user back until a usable license exists. It builds a
 * LicenseInputPanel and registers itself as the panel's listener, so each input change makes the
 * container ask canFlipToNextPage again. That check first accepts a license that is already valid
 * now or two days ago. Otherwise it parses the typed key, and a key that passes the grace-period
 * check is registered before Next is allowed.
 */
package com.thoughtworks.twist.eclipse.ui.wizards;

import com.thoughtworks.twist.core.license.License;
import com.thoughtworks.twist.core.license.LicenseFactory;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;
import com.thoughtworks.twist.eclipse.ui.license.LicenseData;
import com.thoughtworks.twist.eclipse.ui.license.LicenseDialogFactory;
import com.thoughtworks.twist.eclipse.ui.license.LicenseInputListener;
import com.thoughtworks.twist.eclipse.ui.license.LicenseInputPanel;
import com.thoughtworks.twist.eclipse.ui.license.TwistLicenseSupport;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class LicenseWizardPage extends WizardPage implements LicenseInputListener {

    private LicenseInputPanel licenseInputPanel;
    
    public LicenseWizardPage() {
        super("Enter License", 
                "License Details",
                TwistCorePlugin.getDefault().getTwistImageRegistry().getDescriptor("twist_large"));
        setDescription("Enter a valid license");
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(new GridLayout(1, false));
        setControl(composite);
        // The panel gets this page as its listener so its edits reach inputChanged; setControl
        // runs before this line because the help hook below reads getControl, which is null until
        // then.
        licenseInputPanel = new LicenseInputPanel(composite, this);
        TwistHelpSystem.setHelp(getControl(), "com.thoughtworks.twist.help.wizard_enter_license");
    }
    
    public boolean canFlipToNextPage() {
        // Validity is tested both for the current instant and for the instant from twoDaysAgo; if
        // either passes, the user can move on without entering a key.
        if(TwistLicenseSupport.isValid(new Date()) || TwistLicenseSupport.isValid(twoDaysAgo())) {
            return true;
        }
        LicenseData licenseData = licenseInputPanel.getLicenseData();
        License license = LicenseFactory.createLicense(licenseData.getLicenseKey());
        // A passing key is stored and acknowledged with a dialog before Next becomes enabled; a
        // failing key leaves Next disabled.
        if(TwistLicenseSupport.isValidIncludeGracePeriod(license, licenseData.getLicensee())) {
            TwistLicenseSupport.register(licenseData);
            LicenseDialogFactory.showThankYouDialog(getShell());
            return true;
        }
        return false;
    }
    
    public void inputChanged() {
        // updateButtons makes the container re-query canFlipToNextPage, so every edit in the panel
        // re-runs the license check.
        getContainer().updateButtons();
    }

    /**
     * Subtracts two calendar days in the default time zone; for example 10:00 on the 3rd gives
     * 10:00 on the 1st.
     */
    private Date twoDaysAgo() {
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.DAY_OF_MONTH, -2);
        return instance.getTime();
    }

}
