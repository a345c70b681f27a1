/*
 * Exposes the driver's two configuration settings, the application name and its parameters, as
 * editable properties in one category. setConfigurationModel must be called first. It loads both
 * values from the model into the local map, trimmed and with null turned into empty. The property
 * view then reads and updates that map, and saveValues writes every entry back to the model.
 */
package com.thoughtworks.twist.driver.frankenstein;

import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistConfigurationModel;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.UIRefresher;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors.TwistTextPropertyDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class FrankensteinPropertySource implements TwistPropertySource
{
	/**
	 * Holds only the keys initializeProperties loads; before setConfigurationModel it is empty, so
	 * every get returns null and every set is ignored.
	 */
	private Map<String,Object> propertyValues = new HashMap<String, Object>();
	private final static String APPLICATION_PARAMETERS	= "frankenstein.applicationParameters";
	private final static String APPLICATION_NAME 		= "frankenstein.applicationName";

	private TwistConfigurationModel configurationModel;

	/**
	 * Each row pairs a property key with its text descriptor; getPropertyDescriptors and
	 * initializeProperties both walk it in this order.
	 */
	private final Object[][] propertiesTable =
	{
			{APPLICATION_NAME,new TwistTextPropertyDescriptor(APPLICATION_NAME,"Application Name","The Swing application under test")}
		,{APPLICATION_PARAMETERS,new TwistTextPropertyDescriptor(APPLICATION_PARAMETERS,"Application Parameters","Parameters to be passed on to the application")}
	};

	public Object getEditableValue()
	{
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors()
	{
		IPropertyDescriptor[] propertyDescriptors = new IPropertyDescriptor[propertiesTable.length];

		for (int i = 0; i < propertiesTable.length; i++)
		{
			PropertyDescriptor descriptor = (PropertyDescriptor)propertiesTable[i][1];

			propertyDescriptors[i] = descriptor;

			// Sets the category on the same descriptor objects on every call, so repeated calls
			// give the same result.
			descriptor.setCategory("Frankenstein");
		}

		return propertyDescriptors;
	}

	public Object getPropertyValue(Object propertyName)
	{
		if(propertyValues.containsKey(propertyName))
		{
			Object object = propertyValues.get(propertyName);

			// A key whose value was set to null reads back as an empty string; unknown keys give
			// null.
			return (object == null) ? "" : object;
		}

		return null;
	}

	public boolean isPropertySet(Object id)
	{
		// Always false, and resetPropertyValue does nothing, so no property is reported as changed
		// from a default.
		return false;
	}

	public void resetPropertyValue(Object id)
	{}

	public void setPropertyValue(Object propertyName, Object propertyValue)
	{
		// Unknown names are dropped rather than added, which keeps the map to the two loaded keys.
		if (propertyValues.containsKey(propertyName))
			propertyValues.put((String)propertyName, propertyValue);
	}

	public String[] getSupportedProperyNames()
	{
		String[] propertyNames =
		{
			APPLICATION_NAME
			,APPLICATION_PARAMETERS
		};

		return propertyNames;
	}

	public void setConfigurationModel(TwistConfigurationModel model)
	{
		configurationModel = model;
		initializeProperties();
	}

	public void setUIRefresher(UIRefresher uiRefresher)
	{}
	
	private void initializeProperties()
	{
		for(int i=0; i<propertiesTable.length; i++)
		{
			String propertyName = (String) propertiesTable[i][0];
			String propertyValue = configurationModel.getPropertyValue(propertyName);

			// Example: a model value of " com.example.Main " is stored as "com.example.Main", and
			// a missing one as "".
			propertyValue = (propertyValue == null) ? "" : propertyValue;

			propertyValues.put(propertyName, propertyValue.trim());
		}
	}

	public void saveValues()
	{
		for(Map.Entry<String,Object> property : propertyValues.entrySet())
		{
			String propertyName	= property.getKey();
			Object propertyValue= property.getValue();

			// Values go back as they stand, including null or untrimmed values set since loading.
			configurationModel.setValue(propertyName, propertyValue);
		}
	}
}
