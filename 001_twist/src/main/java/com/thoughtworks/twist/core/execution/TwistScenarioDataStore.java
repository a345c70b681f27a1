package com.thoughtworks.twist.core.execution;

import java.util.HashMap;

/**
 * Values that the fixtures of one scenario share, by name; each scenario starts with an empty
 * store. Fixtures get it through @Autowired from applicationContext-scenario.xml.
 */
public class TwistScenarioDataStore extends HashMap<String, Object> {
	/**
	 * HashMap is Serializable, so this subclass fixes its own serial version.
	 */
	private static final long serialVersionUID = 1L;
}
