/*
 * Base type for the configuration viewers: an SWT composite that builds its content from the
 * TwistPropertySource handed to setPropertySource.
 */
package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.viewer;

import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource;

import org.eclipse.swt.widgets.Composite;

public abstract class TwistConfigurationViewer extends Composite {

	public TwistConfigurationViewer(Composite parent, int style) {
		super(parent, style);
	}
	
	abstract public void setPropertySource(TwistPropertySource propertySource);
}
