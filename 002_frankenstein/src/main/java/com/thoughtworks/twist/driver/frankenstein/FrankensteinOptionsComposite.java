/*
 * Builds the project-setup form for the driver's two options, an application class and its
 * parameters, and copies their text into an option store. createIn must run before the other
 * methods. It makes the two text fields, wires the caller's listener to each so edits can trigger
 * revalidation, and seeds them with sample values. isValid then checks that the form is alive and
 * the class field is non-empty, and persistToProperties writes both fields under the keys
 * FrankensteinDriverOptions reads.
 */
package com.thoughtworks.twist.driver.frankenstein;

import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.driver.core.ITwistDriverOptions;
import com.thoughtworks.twist.eclipse.core.projectsetup.ITwistDriverOptionsComposite;
import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FrankensteinOptionsComposite implements ITwistDriverOptionsComposite {

  private Text applcationClass;
  private Text applcationParameters;
  private Composite composite;

  public void persistToProperties(ITwistDriverOptions propertyStore) {
    // Both fields are written as they stand; only the class field is checked by isValid, so the
    // parameters may be stored empty.
    propertyStore.setTwistProperty(FrankensteinDriverOptions.APPLICATION_CLASS, SWTUtils.getText(applcationClass));
    propertyStore.setTwistProperty(FrankensteinDriverOptions.APPLICATION_PARAMETERS, SWTUtils.getText(applcationParameters));
  }

  public Composite createIn(Composite parent, ModifyListener modifyListener) {
    composite = new Composite(parent, SWT.NONE);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // Two columns put each label beside its field; only the fields take the extra width.
    composite.setLayout(new GridLayout(2, false));
        
    Label applicationClassLabel = new Label(composite, SWT.NONE);
    applicationClassLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    // The ampersand makes C the label's mnemonic key.
    applicationClassLabel.setText("Application &Class:");

    applcationClass = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
    applcationClass.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // The listener is added before setText, so seeding the sample value already fires a modify
    // event.
    applcationClass.addModifyListener(modifyListener);
    applcationClass.setText("com.example.Main");
    
    Label applicationParametersLabel = new Label(composite, SWT.NONE);
    applicationParametersLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    applicationParametersLabel.setText("Application Para&meters:");

    applcationParameters = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
    applcationParameters.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    applcationParameters.addModifyListener(modifyListener);
    applcationParameters.setText("-some arguments...");
    
    composite.layout();
    return composite;
  }
  
  public void createBranding(Composite parent) {
  }

  public boolean isValid() {
    // False until createIn has run, or once the form is disposed.
    if (composite == null || composite.isDisposed()) return false;
    if (StringUtils.isEmpty(applcationClass.getText())) return false;
    return true;
  }

  public String getErrorMessage() {
    // No message is given even when isValid is false.
    return null;
  }

}
