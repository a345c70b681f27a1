package com.thoughtworks.twist.core.reference;

import com.thoughtworks.twist.core.execution.Language;

import java.util.List;

/**
 * Finds the classes, methods and fields that scenario text binds to. The editor resolves them in
 * the project's sources, the run time by reflection over the launched class path; both follow the
 * same rules, so that what the editor calls implemented also runs. T is the kind of element found.
 * Each resolve method throws ElementResolutionException (or a subclass) when nothing, or more than
 * one public element, matches.
 */
public interface ElementResolver<T> {

	/**
	 * A class by simple or fully qualified name.
	 */
	T resolveClass(String name);

	/**
	 * The one public method of the class with this name and number of parameters.
	 */
	T resolveMethod(String aClass, String name, int numberOfParameters);

	/**
	 * A public field of the class.
	 */
	T resolveField(String aClass, String name);

	/**
	 * The public fields, getters, setters and other methods of the class; empty when the class
	 * cannot be resolved.
	 */
	List<MemberReference> membersOf(String aClass, Language language);

	/**
	 * The columns a table bound to the class can have: input columns by field or setter name and
	 * assertion columns by method name followed by "?".
	 */
	List<String> membersOfTable(String aClass, Language language);

	/**
	 * The parameter types of the method, or null when its class cannot be resolved.
	 */
	List<ClassReference> parameterTypesOfMethod(String aClass, String name, int numberOfParameters);

	/**
	 * The return type of the method ("void" for none), or null when its class cannot be resolved.
	 */
	ClassReference returnTypeOfMethod(String aClass, String name, int numberOfParameters);
}
