/*
 * Collects the settings for a new Twist project on the first wizard page: a project name field, an
 * advanced settings panel and a language list. Edits to the name field and to the advanced
 * settings both run textChanged, which checks the trimmed name, then whether the project already
 * exists, then the advanced settings, and marks the page complete only when all checks pass. The
 * language list reports choices back through languageSelected. The wizard reads the results
 * through projectName, twistProjectProperties and language. createControl must run before
 * setVisible or any getter that uses a widget.
 */
package com.thoughtworks.twist.eclipse.ui.wizards;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.projectsetup.ILanguageSelectionListener;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectCreator;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;
import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class TwistProjectCreatePage extends WizardPage implements ILanguageSelectionListener {

    private Text projectName;
	private AdvancedSettingsComposite advancedSettingsComposite;
	private LanguageListComposite languageList;
	/**
	 * Holds the last choice from languageList; it stays null until languageSelected is first
	 * called.
	 */
	private String language;

    TwistProjectCreatePage() {
        super(Messages.getString("TwistProjectWizard.New_Twist_Project"), //$NON-NLS-1$
        		Messages.getString("TwistProjectWizard.Create_a_Twist_project___with_Java_support_"), //$NON-NLS-1$
                TwistCorePlugin.getDefault().getTwistImageRegistry().getDescriptor("twist_large")); //$NON-NLS-1$
        super.setDescription(Messages.getString("TwistProjectWizard.Enter_Project_Name")); //$NON-NLS-1$
    }

    public void createControl(Composite parent) {
    	Composite projectSettingsContainer = new Composite(parent, SWT.NONE);
		projectSettingsContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		projectSettingsContainer.setLayout(new GridLayout(1, true));
        createLabels(projectSettingsContainer);
        advancedSettingsComposite = new AdvancedSettingsComposite(projectSettingsContainer, new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				textChanged();
			}
		});
		languageList = new LanguageListComposite(projectSettingsContainer);
		languageList.addSelectionListener(this);
        setControl(projectSettingsContainer);
        // The page starts incomplete, so Finish stays disabled until textChanged accepts the
        // input.
        setPageComplete(false);
        TwistHelpSystem.setHelp(getControl(), "com.thoughtworks.twist.help.wizard_create_project"); //$NON-NLS-1$
        // Lays out and packs the whole shell after the page is built, so the wizard window resizes
        // to fit the new controls.
        parent.getShell().layout(true, true);
        parent.getShell().pack();
    }
    
    public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Puts the cursor in the name field each time the page is shown; projectName is null
		// before createControl runs.
		projectName.setFocus();
	}

    private void createLabels(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns put the label and the text field on one row.
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        projectName(composite);
    }
    
    /**
     * Overrides only to widen visibility from protected to public.
     */
    public GridData setButtonLayoutData(Button button) {
        return super.setButtonLayoutData(button);
    }

    private void projectName(Composite composite) {
        Label label = new Label(composite, SWT.NONE);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        label.setText("&Project Name:"); //$NON-NLS-1$
        projectName = new Text(composite, SWT.SEARCH | SWT.ICON_CANCEL);
        projectName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        projectName.setMessage(" Enter the name of the Twist Project here"); //$NON-NLS-1$
        projectName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
	            textChanged();
            }
        });
    }

    protected void textChanged() {
    	// Clearing the error and the complete flag first means any early return below leaves the
    	// page incomplete, with only the newest problem shown.
    	setErrorMessage(null);
        setPageComplete(false);
        // projectName() trims, so a name of only spaces counts as empty and shows a prompt, not an
        // error.
        if(projectName().equals("")) { //$NON-NLS-1$
            setMessage(Messages.getString("TwistProjectWizard.Enter_Project_Name")); //$NON-NLS-1$
            return;
        }
        if(!isValidName()){
        	setErrorMessage(Messages.getString("TwistProjectWizard.Project_Name_not_valid")); //$NON-NLS-1$
        	return;
        }
        if(exists()){
        	setErrorMessage(Messages.getString("TwistProjectWizard.Project_Already_Exists")); //$NON-NLS-1$
        	return;
        }
        // The advanced settings are checked last, so name problems take precedence; a null error
        // from the composite falls back to a generic message.
        if(!advancedSettingsComposite.isValid()){
        	final String error = advancedSettingsComposite.getErrorMessage();
        	if (error == null)
        		setErrorMessage("Invalid options for Advanced Settings."); //$NON-NLS-1$
        	else
        		setErrorMessage(error);	
        	return;
        }
        setMessage(Messages.getString("TwistProjectWizard.Create_a_Twist_project_in_the_workspace")); //$NON-NLS-1$
        setPageComplete(true);
    }

	/**
	 * Each check builds a fresh TwistProjectCreator for the current trimmed name.
	 */
	private boolean isValidName() {
		return new TwistProjectCreator(projectName()).isValidName();
	}

	private boolean exists() {
		return new TwistProjectCreator(projectName()).exists();
	}
    
    public String projectName() {
    	return projectName.getText().trim();
    }

	public TwistProjectProperties twistProjectProperties() {
	    return advancedSettingsComposite.twistProjectProperties();
    }

	public void languageSelected(String language) {
		this.language = language;
	}

	public String language() {
		return language;
	}

}
