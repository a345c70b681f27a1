/*
 * Lists the driver extensions and gives them as facades grouped by category or found by name. The
 * default constructor reads every element contributed to the driver extension point. It keeps an
 * element when it has no enablement child or when its first enablement expression evaluates to
 * TRUE. The varargs constructor takes elements as given, without filtering. Each query builds new
 * TwistDriverFacade objects, and with them new extension instances. Grouping leaves out deprecated
 * drivers, but the lookup by name does not.
 */
package com.thoughtworks.twist.eclipse.core.projectsetup;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.map.MultiValueMap;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class TwistDriverRegistry {

    private static final String EXTENSION_POINT_ID                  = "com.thoughtworks.twist.driver.core.driver";
    private IConfigurationElement[] drivers;

    public TwistDriverRegistry() {
        drivers = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID);
        // The filter reassigns the drivers field itself; the argument is just the unfiltered
        // array.
        filterDriversBasedOnEnablementExpressions(drivers);
    }

    private void filterDriversBasedOnEnablementExpressions(IConfigurationElement[] allDrivers) {
		List<IConfigurationElement> filteredList = new ArrayList<IConfigurationElement>();
		for (IConfigurationElement element : allDrivers) {
			// Only the first enablement child is evaluated; further ones are ignored.
			IConfigurationElement[] children = element.getChildren("enablement");
			if (children.length > 0){
				Expression expression;
				try {
					expression = ExpressionConverter.getDefault().perform(children[0]);
					// No parent context and Object.class as the default variable; plug-in
					// activation is allowed so expressions can load their property testers.
					EvaluationContext context = new EvaluationContext(null, Object.class);
					context.setAllowPluginActivation (true);
					// FALSE and NOT_LOADED both drop the driver; only TRUE keeps it.
					if (expression.evaluate(context) != EvaluationResult.TRUE) continue;
				} catch (CoreException e) {
					e.printStackTrace();
					return;
				}
			}
			filteredList.add(element);
		}
		drivers = filteredList.toArray(new IConfigurationElement[filteredList.size()]);
		
	}

	public TwistDriverRegistry(IConfigurationElement... parsedDrivers) {
        drivers = parsedDrivers;
    }

    /**
     * Categories come from the map's key set and are not sorted here.
     */
    public List<String> getCategories() {
        return new ArrayList<String>(groupedDrivers().keySet());
    }

    @SuppressWarnings("unchecked")
    private MultiValueMap groupedDrivers() {
        MultiValueMap groupedDrivers = new MultiValueMap();
        for (TwistDriverFacade driver : drivers()) {
        	if (!driver.isDeprecated()) {
        		groupedDrivers.put(driver.category(), driver);
        	}
        }
        return groupedDrivers;
    }

    @SuppressWarnings("unchecked")
    public List<TwistDriverFacade> getDrivers(String category) {
        // An unknown category yields null from MultiValueMap.get rather than an empty list.
        return (List<TwistDriverFacade>) groupedDrivers().get(category);
    }

    /**
     * Creates a new facade per element on every call, so every extension class is instantiated
     * again each time.
     */
    private List<TwistDriverFacade> drivers() {
        ArrayList<TwistDriverFacade> result = new ArrayList<TwistDriverFacade>();
        for (IConfigurationElement driver: drivers) {
            result.add(new TwistDriverFacade(driver));
        }
        return result;
    }

    /**
     * Searches all drivers, deprecated ones included, and throws IllegalArgumentException when no
     * name matches.
     */
    public TwistDriverFacade driverByName(String driverName) {
		for (TwistDriverFacade driver : drivers()) {
			if(driver.name().equals(driverName)){
				return driver;
			}
		}
		throw new IllegalArgumentException("The driver " + driverName + " is not registered");
	}
}
