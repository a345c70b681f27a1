package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties;

import com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors.TwistPropertyDescriptor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Maps each driver property to its descriptor. The LinkedHashMap keeps insertion order, so names
 * and descriptors come back in the order they were put.
 */
public class PropertiesTable {
	private Map<DriverProperty, TwistPropertyDescriptor> properties = new LinkedHashMap<DriverProperty, TwistPropertyDescriptor>();
	
	/**
	 * Putting the same property again replaces its descriptor but keeps its original position.
	 */
	public void put(DriverProperty propertyBrowser, TwistPropertyDescriptor propertyDescriptor) {
		properties.put(propertyBrowser, propertyDescriptor);
	}

	public int size() {
		return properties.size();
	}

	/**
	 * Info properties are left out, so this list can be shorter than size().
	 */
	public String[] getPropertyNames() { 
		List<String> propertyNames = new ArrayList<String>();
		for (DriverProperty property : properties.keySet()) {
			if (!property.isInfo()) {
				propertyNames.add(property.getPropertyName());
			}
		}
		
		return propertyNames.toArray(new String[] {});
	}

	/**
	 * Keeps, in insertion order, only the descriptors whose property accepts the given values. An
	 * empty table gives an empty array.
	 */
	public TwistPropertyDescriptor[] getApplicableDescriptors(Map<String, Object> propertyValues) {
		List<IPropertyDescriptor> pds = new ArrayList<IPropertyDescriptor>();
		for (DriverProperty property : properties.keySet()) {
			if (property.isValidFor(propertyValues)) {
				pds.add(properties.get(property));
			}
		}
		
		return pds.toArray(new TwistPropertyDescriptor[] {});
	}

	public TwistPropertyDescriptor[] getAllDescriptors() {
		return properties.values().toArray(new TwistPropertyDescriptor[] {});
	}

	/**
	 * A property that is not in the table adds null to the result rather than being skipped, so
	 * the result always has the same length as the input.
	 */
	public List<TwistPropertyDescriptor> getMandatoryDescriptors(List<DriverProperty> driverProperties) {
		 List<TwistPropertyDescriptor> mandatoryProperties = new ArrayList<TwistPropertyDescriptor>();
		 for (DriverProperty property : driverProperties) {
			 mandatoryProperties.add(properties.get(property));
		 }
		 return mandatoryProperties;
	}
	
	
	public interface DriverProperty {
		String getPropertyName();

		boolean isInfo();

		boolean isValidFor(Map<String, Object> propertyValues);

		String getDisplayName();
		
	}

}
