/*
 * Backs a property sheet for three SWTBot settings: a use_product check box and the application
 * and product text fields, all shown in the SWTBot category. setConfigurationModel must be called
 * first. It loads each value from the model into a local map, trimmed, with null replaced by an
 * empty string. Edits change only that map until saveValues writes every entry back to the model.
 */
package com.thoughtworks.twist.driver.swtbot;

import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistConfigurationModel;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.UIRefresher;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors.TwistCheckPropertyDescriptor;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors.TwistTextPropertyDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class SWTBotPropertySource implements TwistPropertySource {
	
	private static final String PRODUCT_ID = "product";
	private static final String APPLICATION_ID = "application";
	private static final String USE_PRODUCT = "use_product";

    private TwistConfigurationModel configurationModel;
	
	/**
	 * Holds only the ids from propertiesTable once initialized, because setPropertyValue ignores
	 * any other key.
	 */
	private Map<String, Object> propertyValues = new HashMap<String, Object>();
	
	// First value is the property id; second is its property descriptor
	private final Object[][] propertiesTable = {{
	    																	USE_PRODUCT,
																			new TwistCheckPropertyDescriptor(USE_PRODUCT, "Use Product *", false, "To use the poduct under test")
																	},
																	{
																		 APPLICATION_ID,
																		 new TwistTextPropertyDescriptor(APPLICATION_ID, "Application ID", "SWT Application under test")
																	},
																	{
	    																PRODUCT_ID,
																	     new TwistTextPropertyDescriptor(PRODUCT_ID, "Product ID", "SWT Product under test")
																	}
																	
	};

	/**
	 * Lists the same three ids as propertiesTable, in a different order.
	 */
	public String[] getSupportedProperyNames() {
	    return new String[]
	            {
	                    APPLICATION_ID,
	                    PRODUCT_ID,
	                    USE_PRODUCT
	            };
	}

	public void setConfigurationModel(TwistConfigurationModel twistConfigurationModel) {
		this.configurationModel = twistConfigurationModel;
		initializeProperties();
	}

	private void initializeProperties() {
        for (int i = 0; i < propertiesTable.length; i++) {
			String id = (String) propertiesTable[i][0];
			// If setConfigurationModel was given a null model, this line throws
			// NullPointerException.
			String value = this.configurationModel.getPropertyValue(id);
			if (null == value) {
			    value = "";
			}
			// Stores a String even for the use_product check box, so a missing value starts as an
			// empty string.
			this.propertyValues.put(id, value.trim());
		}
    }

    /**
     * Before setConfigurationModel the map is empty and nothing is written. After it, all three
     * ids are written, including unchanged ones.
     */
    public void saveValues() {
        for (Map.Entry<String, Object> value : this.propertyValues.entrySet()) {
            this.configurationModel.setValue(value.getKey(), value.getValue());
        }
    }

    public Object getEditableValue() {
        return this;
    }
    
    public IPropertyDescriptor[] getPropertyDescriptors() {
        IPropertyDescriptor[] returnValue = new IPropertyDescriptor[this.propertiesTable.length];
        for (int i = 0; i < this.propertiesTable.length; i++) {
            // The same descriptor objects are returned on every call, and setting the category
            // again only repeats the same value.
            returnValue[i] = (PropertyDescriptor) this.propertiesTable[i][1];
            ((PropertyDescriptor) returnValue[i]).setCategory("SWTBot");
        }
        return returnValue; 
    }

    /**
     * Returns null for an unknown id and an empty string for a known id whose stored value is
     * null.
     */
    public Object getPropertyValue(Object propertyName) {
        Object returnValue = null;
        if (this.propertyValues.containsKey(propertyName)) {
            returnValue = this.propertyValues.get(propertyName);
            if (returnValue == null) {
                returnValue = "";
            }
        }
        return returnValue;
    }

    /**
     * Always false, and resetPropertyValue does nothing, so no property reports a non-default
     * value and a reset leaves the values as they are.
     */
    public boolean isPropertySet(Object propertyName) {
        return false;
    }

    public void resetPropertyValue(Object propertyName) {
    }

    /**
     * Unknown ids are dropped, which keeps the map limited to the three configured properties. The
     * cast relies on those ids being Strings.
     */
    public void setPropertyValue(Object propertyName, Object propertyValue) {
        if (this.propertyValues.containsKey(propertyName)) {
            this.propertyValues.put((String) propertyName, propertyValue);
        }
    }

    public void setUIRefresher(UIRefresher uiRefresher) {
    }



}
