package com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions;

/** 
 * Callback used to request a refresh of the configuration editor.
 */
public interface UIRefresher {
	
	/**
	 * Asks the configuration editor to redraw, for example after an extension changes values.
	 */
	void refresh();

}
