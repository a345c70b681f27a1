/*
 * Interface for a driver's SWT options panel. It builds the panel under a parent with a modify
 * listener, writes gathered values into ITwistDriverOptions, reports validity and an error
 * message, and draws branding.
 */
package com.thoughtworks.twist.eclipse.core.projectsetup;

import com.thoughtworks.twist.driver.core.ITwistDriverOptions;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public interface ITwistDriverOptionsComposite {
	
	/**
	 * Matches the extension attribute name that TwistDriverFacade reads to create this composite.
	 */
	String DRIVER_OPTIONS_UI = "optionsUI";

	Composite createIn(Composite parent, ModifyListener modifyListener);

	void persistToProperties(ITwistDriverOptions gatheredDriverOptions);

	boolean isValid();

	String getErrorMessage();

	void createBranding(Composite parent);

}
