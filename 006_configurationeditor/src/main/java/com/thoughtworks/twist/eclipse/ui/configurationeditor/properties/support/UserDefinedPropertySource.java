/*
 * Supplies a property sheet with free-text properties whose names come from the caller rather than
 * a fixed table. The configuration model must be set before setUserProperties, because
 * initialization skips every name while the model is null, leaving no values and no descriptors.
 * Each name gets a TextPropertyDescriptor in the Twist category and takes its current value from
 * the model. Sheet edits update the value map, and saveValues pushes every value back to the model
 * with file-path escaping.
 */
package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.support;

import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistConfigurationModel;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.UIRefresher;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors.PropertyDescriptorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * 
 * 
 * Responsible for storing details about the properties defined by the user.
 * 
 * 
 */
public class UserDefinedPropertySource implements TwistPropertySource {

	private TwistConfigurationModel configurationModel = null;

	/**
	 * Holds one entry per user-defined name; a value is null when the model has no such key.
	 */
	private Map<String, String> propertyValues = new HashMap<String, String>();

	/**
	 * Kept in the order the names were supplied, and getPropertyDescriptors returns a new array
	 * built from it.
	 */
	private List<IPropertyDescriptor> propertyDescriptors = new ArrayList<IPropertyDescriptor>();

	/**
	 * Gets the property names that are currently supported by the source.
	 */
	public String[] getSupportedProperyNames() {
		// The order follows HashMap iteration, not the order the names were supplied.
		String[] supportedProperties = new String[propertyValues.size()];
		int idx = 0;
		for (java.util.Map.Entry<String, String> entry : propertyValues.entrySet()) {
			supportedProperties[idx] = entry.getKey();
			idx++;
		}

		return supportedProperties;
	}

	private void initializeProperties(List<String> userDefProperties) {

		for (String prop : userDefProperties) {
			if (configurationModel != null) {
				// A repeated name overwrites its map entry but adds another descriptor, so
				// supplying the same names twice lists them twice on the sheet.
				propertyValues.put(prop, configurationModel.getPropertyValue(prop));
				TextPropertyDescriptor descriptor = new TextPropertyDescriptor(prop, prop);
				descriptor.setCategory("Twist");
				propertyDescriptors.add(descriptor);
			}

		}
	}

	private void firePropertyChanged(String propName, String value) {
		// Edits to names that were never initialized are ignored.
		if (propertyValues.containsKey(propName)) {
			propertyValues.put(propName, value);
		}
	}

	/*
	 * ( non-Javadoc )
	 * 
	 * @see com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return this;
	}

	/*
	 * ( non-Javadoc )
	 * 
	 * @see com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return propertyDescriptors.toArray(new IPropertyDescriptor[propertyDescriptors.size()]);
	}

	/*
	 * ( non-Javadoc )
	 * 
	 * @see com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource#getPropertyValue(java.lang.Object)
	 */
	public Object getPropertyValue(Object name) {
		String propName = (String) name;
		if (propertyValues.containsKey(propName)) {
			Object object = propertyValues.get(propName);
			// A null value appears as an empty string, while an unknown name gives null.
			return object == null ? "" : object;
		}

		return null;
	}

	/*
	 * ( non-Javadoc )
	 * 
	 * @see com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource#isPropertySet(java.lang.Object)
	 */
	public boolean isPropertySet(Object id) {
		return false;
	}

	/*
	 * ( non-Javadoc )
	 * 
	 * @see com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource#resetPropertyValue(java.lang.Object)
	 */
	public void resetPropertyValue(Object id) {
	}

	/*
	 * ( non-Javadoc )
	 * 
	 * @see com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource#setPropertyValue(java.lang.Object,
	 * java.lang.Object)
	 */
	public void setPropertyValue(Object name, Object value) {
		// The value must be a String, or the cast throws ClassCastException.
		firePropertyChanged((String) name, (String) value);
	}

	/*
	 * ( non-Javadoc )
	 * 
	 * @see com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource#setConfigurationModel(com.thoughtworks
	 * .twist.eclipse.ui.configurationeditor.extensions.TwistConfigurationModel)
	 */
	public void setConfigurationModel(TwistConfigurationModel configurationModel) {
		// Unlike ProjectPropertySource, nothing is loaded here; values are read only when
		// setUserProperties runs.
		this.configurationModel = configurationModel;
	}

	/*
	 * ( non-Javadoc )
	 * 
	 * @see com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource#saveValues()
	 */
	public void saveValues() {
		for (Map.Entry<String, String> entry : propertyValues.entrySet()) {
			// Every value is escaped as a file path, whatever the property is, and each must be
			// non-null because toString() is called on it.
			configurationModel.setValue(entry.getKey(), PropertyDescriptorUtils.getEscapedFilePath(entry.getValue()
					.toString()));
		}
	}

	/*
	 * ( non-Javadoc )
	 * 
	 * @see com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource#setUIRefresher(com.thoughtworks.twist
	 * .eclipse.ui.configurationeditor.extensions.UIRefresher)
	 */
	public void setUIRefresher(UIRefresher uiRefresher) {
	}

	/**
	 * Sets the user defined properties.
	 * @param userDefProperties
	 */
	public void setUserProperties(List<String> userDefProperties) {
		// Names add to any supplied earlier rather than replacing them, and they are used only if
		// a model is already set.
		initializeProperties(userDefProperties);
	}

}
