package com.thoughtworks.twist.core.refactoring;

/**
 * The parameter list of a fixture method while a rephrase rebuilds it: parameters are taken over in
 * their new order, added or marked as deleted.
 */
public interface ParameterInfos {

	/**
	 * The name followed by the lowest number from 1 that no parameter has yet.
	 */
	String getNonDuplicateName(String name);

	void add(String paramType, String newParamName, String defaultValue);

	/**
	 * Takes the parameter at the old index over as the next one of the new list.
	 */
	void moveToEnd(int oldIndex, String value);

	/**
	 * The index is the parameter's place in the old list.
	 */
	void markAsDeleted(int index);
}
