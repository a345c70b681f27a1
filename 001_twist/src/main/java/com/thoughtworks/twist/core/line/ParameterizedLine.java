package com.thoughtworks.twist.core.line;

/**
 * A line whose parameters can be picked by position, as the data table actions do.
 */
public interface ParameterizedLine {

	/**
	 * The value of the parameter at the position, counting the line's parameters from 0.
	 */
	String parameterAt(int position);

	/**
	 * Turns the parameter at the position into the dynamic parameter of that name.
	 */
	void swapWithDynamicParameter(int position, String parameterName);
}
