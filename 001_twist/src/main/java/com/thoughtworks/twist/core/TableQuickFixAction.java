package com.thoughtworks.twist.core;

/**
 * Called back by a table header for the members that a fixture class of its table needs: a setter
 * for each input column and a method for each verification column.
 */
public interface TableQuickFixAction {

	/**
	 * One call per input column, with the setter's name and the field it sets.
	 */
	void setter(String methodName, String fieldName);

	void verify(String methodName);
}
