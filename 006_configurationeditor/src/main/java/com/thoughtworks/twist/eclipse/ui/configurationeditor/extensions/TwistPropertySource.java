package com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions;

import org.eclipse.ui.views.properties.IPropertySource;

public interface TwistPropertySource extends IPropertySource {
	
	/**
	 * Lists the property names this source handles.
	 */
	String[] getSupportedProperyNames();
	
	/**
	 * Gives the source the model to read and write values through.
	 */
	void setConfigurationModel(TwistConfigurationModel configurationModel);
	
	/** 
	 * Saves property values internally before the configuration is saved.
	 */
	void saveValues();
	
	/** Sets the callback the extension can use to refresh the configuration editor */
	void setUIRefresher(UIRefresher refresher);

}
