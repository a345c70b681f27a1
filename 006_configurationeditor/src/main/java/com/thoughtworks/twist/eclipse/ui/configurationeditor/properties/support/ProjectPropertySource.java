/*
 * Supplies an Eclipse property sheet with a fixed set of Twist project settings, each defined by a
 * row of propertiesTable that pairs a key with its descriptor. setConfigurationModel must run
 * first: it fills propertyValues from the model or from descriptor defaults, and until then every
 * lookup returns null and every edit is dropped. Sheet edits change only propertyValues.
 * saveValues copies them into the model and escapes the report location path, while writing the
 * file is left to the model's own save.
 */
package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.support;

import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistConfigurationModel;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.UIRefresher;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors.TwistCheckPropertyDescriptor;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors.TwistFileBrowserDescriptor;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors.TwistPropertyDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * 
 * 
 * Delegate for the property sheet that displays the list of predefined properties.
 */
public class ProjectPropertySource implements TwistPropertySource {
	protected static final String PROPERTY_GENERATE_LOCAL_REPORT = "twist.generate_local_report";

	protected static final String PROPERTY_LOCAL_REPORT_LOCATION = "twist.local_report_location";

	protected static final String PROPERTY_EDITOR_SIZE = "twist.editor_size";

	/**
	 * Each row is {key, descriptor}, and the key matches the id the descriptor is built with,
	 * which the sheet passes back to getPropertyValue and setPropertyValue. Adding a row is enough
	 * to show, default and save a new property.
	 */
	private final Object propertiesTable[][] = {
			{ PROPERTY_GENERATE_LOCAL_REPORT,
					new TwistCheckPropertyDescriptor(PROPERTY_GENERATE_LOCAL_REPORT, "Generate Local Report", false,
							"To generate reports after execution and store them locally") },
			{ PROPERTY_LOCAL_REPORT_LOCATION,
					new TwistFileBrowserDescriptor(PROPERTY_LOCAL_REPORT_LOCATION, "Report Location", "Location of local reports",
							TwistFileBrowserDescriptor.FileTypeStrategy.DIRECTORY_DIALOG) } };

	/**
	 * Stays null until setConfigurationModel runs, and saveValues calls it without a check.
	 */
	private TwistConfigurationModel configurationModel = null;

	/**
	 * Once initialized, the keys are exactly the table's names. Values are strings read from the
	 * file or defaults typed by their descriptor, and either kind may be null.
	 */
	private Map<String, Object> propertyValues = new HashMap<String, Object>();

	/**
	 * A utility method to get details regarding the supported properties by this property source.
	 * 
	 * @return the names of the supported properties
	 */
	public String[] getSupportedProperyNames() {

		// Names come back in table order.
		String[] propertyNames = new String[propertiesTable.length];

		for (int i = 0; i < propertiesTable.length; i++) {
			propertyNames[i] = (String) propertiesTable[i][0];
		}

		return propertyNames;
	}

	private void initializeProperties() {

		for (int i = 0; i < propertiesTable.length; i++) {
			String propertyName = (String) propertiesTable[i][0];
			// A value from the file wins. Otherwise the descriptor's default is used, or null if
			// the descriptor is not a TwistPropertyDescriptor; with no file (no model) every
			// property takes its default. File values arrive as strings, while defaults keep the
			// descriptor's own type.
			Object propertyValue = configurationModel == null ? null : configurationModel.getPropertyValue(propertyName);
			if (propertyValue == null)
				propertyValue = getPropertyDefaultValue(propertyName);

			propertyValues.put(propertyName, propertyValue);
		}
	}

	private Object getPropertyDefaultValue(String propertyName) {

		// For a name missing from the table, findDescriptor gives null, which fails the instanceof
		// test, so the default is also null.
		IPropertyDescriptor descriptor = findDescriptor(propertyName);
		if (descriptor instanceof TwistPropertyDescriptor)
			return ((TwistPropertyDescriptor) descriptor).getDefaultValue();

		return null;
	}

	private IPropertyDescriptor findDescriptor(String property) {
		for (int i = 0; i < propertiesTable.length; i++) {
			String propertyName = (String) propertiesTable[i][0];
			if (propertyName.equals(property)) {
				return (IPropertyDescriptor) propertiesTable[i][1];
			}
		}

		return null;
	}

	private void firePropertyChanged(String propName, Object value) {
		// Names not already in the map are ignored, so the sheet cannot add properties, and edits
		// made before initialization are lost.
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
		IPropertyDescriptor[] propertyDescriptors = new IPropertyDescriptor[propertiesTable.length];

		for (int i = 0; i < propertiesTable.length; i++) {
			// The cast requires every table descriptor to be a PropertyDescriptor, otherwise a
			// ClassCastException is thrown. The category is set on the shared instances on each
			// call, so every call returns the same objects.
			PropertyDescriptor descriptor = (PropertyDescriptor) propertiesTable[i][1];
			propertyDescriptors[i] = descriptor;
			descriptor.setCategory("Twist");
		}
		return propertyDescriptors;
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
			// A stored null appears as an empty string, while a name this source does not hold
			// gives null.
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
		// Always false, so no property is reported as differing from its default, and
		// resetPropertyValue leaves values unchanged.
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
		firePropertyChanged((String) name, value);
	}

	/*
	 * ( non-Javadoc )
	 * 
	 * @see com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource#setConfigurationModel(com.thoughtworks
	 * .twist.eclipse.ui.configurationeditor.extensions.TwistConfigurationModel)
	 */
	public void setConfigurationModel(TwistConfigurationModel configurationModel) {
		this.configurationModel = configurationModel;
		// Calling this again reloads every table property from the new model, discarding unsaved
		// edits.
		this.initializeProperties();
	}

	/*
	 * ( non-Javadoc )
	 * 
	 * @see com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource#saveValues()
	 */
	public void saveValues() {
		// The order follows the HashMap, which has no effect because each key is set on its own.
		for (Map.Entry<String, Object> entry : propertyValues.entrySet()) {
			String propName = entry.getKey();
			Object propValue = entry.getValue();

			// The report location must be non-null here, since its toString() is passed in for
			// escaping. Other values go to the model unchanged, including typed defaults, which
			// the model turns into text with toString().
			if (propName.equals(PROPERTY_LOCAL_REPORT_LOCATION))
				propValue = TwistFileBrowserDescriptor.getEscapedDirectoryPath(propValue.toString());

			configurationModel.setValue(propName, propValue);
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

}
