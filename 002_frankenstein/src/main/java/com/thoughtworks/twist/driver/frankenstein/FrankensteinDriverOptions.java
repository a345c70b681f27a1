/*
 * Produces the bean definition and the property lines that configure the driver. The bean XML
 * passes two placeholders to TwistFrankensteinDriver's two-string constructor, and beanParameters
 * fills those placeholders from the options the options composite stored under the keys below.
 */
package com.thoughtworks.twist.driver.frankenstein;

import com.thoughtworks.twist.driver.core.DefaultTwistDriverOptions;
import com.thoughtworks.twist.driver.core.ITwistDriverOptions;

import java.util.ArrayList;
import java.util.List;

public class FrankensteinDriverOptions extends DefaultTwistDriverOptions implements ITwistDriverOptions {

  /**
   * Keys shared with FrankensteinOptionsComposite, which writes them; package-private so both
   * classes can read them.
   */
  static final String APPLICATION_PARAMETERS = "applicationParameters";
  static final String APPLICATION_CLASS = "applicationClass";

  public String beanConfiguration() {
    return  "  <bean id=\"" + driverBeanId()
    + "\" class=\"com.thoughtworks.twist.driver.frankenstein.TwistFrankensteinDriver\" lazy-init=\"true\">\n" +
    "        <constructor-arg type=\"java.lang.String\" value=\"${frankenstein.applicationName}\"/>\n" +
    "        <constructor-arg type=\"java.lang.String\" value=\"${frankenstein.applicationParameters}\"/>\n" +
    "  </bean>";
  }

  public List<String> beanParameters() {
    ArrayList<String> result = new ArrayList<String>();
    // Each line must name the same key as a placeholder in the bean XML, e.g.
    // frankenstein.applicationName = com.example.Main.
    result.add("frankenstein.applicationName = " + twistProperty(APPLICATION_CLASS));
    result.add("frankenstein.applicationParameters = " + twistProperty(APPLICATION_PARAMETERS));
    return result;
  }

  public String driverBeanId() {
    return "frankensteinDriver";
  }

}
