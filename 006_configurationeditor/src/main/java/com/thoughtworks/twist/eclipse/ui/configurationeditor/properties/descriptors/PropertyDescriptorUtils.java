package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors;

public class PropertyDescriptorUtils {
	
	/**
	 * Escaping happens only when the path contains a backslash, so forward-slash paths come back
	 * unchanged. For example, "C:\My Dir" becomes "C:\\My\ Dir".
	 */
	public static String getEscapedFilePath(String text) {
		if (text.indexOf("\\") > -1) {
			// Escape backslashes and spaces in paths that contain backslashes
			text = text.replace("\\", "\\\\").replace(" ", "\\ ");
		}
		return text;
	}

}
