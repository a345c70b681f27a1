/*
 * Tells Twist how to define the SWTBot driver. beanConfiguration emits a single lazy-init bean
 * element whose id comes from driverBeanId and whose class is SWTBotDriver. beanParameters turns
 * the use_product, application and product Twist properties into "key = value" lines.
 */
package com.thoughtworks.twist.driver.swtbot;

import com.thoughtworks.twist.driver.core.DefaultTwistDriverOptions;
import com.thoughtworks.twist.driver.core.ITwistDriverOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Driver options for SWTBot.
 *
 * This class controls how a SWTBotDriver bean is defined and which properties are passed to it.
 *
 */
public class SWTBotDriverOptions extends DefaultTwistDriverOptions implements ITwistDriverOptions {

    public static final String USE_PRODUCT = "use_product";
    public static final String APPLICATION = "application";
    public static final String PRODUCT = "product";

    @Override public String beanConfiguration() {
        // The id is read through driverBeanId, so a subclass that overrides it changes both this
        // bean id and the id it reports.
        return new StringBuilder()
             .append("  <bean id=\"").append(driverBeanId()).append("\" class=\"com.thoughtworks.twist.driver.swtbot.SWTBotDriver\" lazy-init=\"true\" />\n")
             .toString();
    }

    @Override public String driverBeanId() {
        return "bot";
    }

    @Override public List<String> beanParameters() {
        List<String> properties = new ArrayList<String>();
        properties.add(propertyAsKeyValue(USE_PRODUCT));
        properties.add(propertyAsKeyValue(APPLICATION));
        properties.add(propertyAsKeyValue(PRODUCT));

        return properties;
    }

    /**
     * For example, if twistProperty("product") returns "my.product", the result is "product =
     * my.product".
     */
    private String propertyAsKeyValue(String property) {
        return new StringBuilder().append(property).append(" = ").append(twistProperty(property)).toString();
    }
}
