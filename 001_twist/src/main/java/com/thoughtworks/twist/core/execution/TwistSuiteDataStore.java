package com.thoughtworks.twist.core.execution;

import java.util.HashMap;

/**
 * Values that the fixtures of all scenarios of a run share, by name. Fixtures get it through
 * @Autowired from applicationContext-suite.xml; it is a type of its own so that it is never
 * mistaken for the scenario's store.
 */
public class TwistSuiteDataStore extends HashMap<String, Object> {
	/**
	 * A fixed serial version keeps stored copies readable when the class changes.
	 */
	private static final long serialVersionUID = 1L;
}
