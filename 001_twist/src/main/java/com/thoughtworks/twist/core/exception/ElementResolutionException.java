package com.thoughtworks.twist.core.exception;

/**
 * A class, method or field that a scenario refers to could not be resolved in the project, e.g.
 * "Could not find method 'enter user name' in class 'com.acme.Login'".
 */
public class ElementResolutionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param elementKind "class", "method" or "field"
	 * @param name the element's name
	 */
	public ElementResolutionException(String elementKind, String name) {
		super("Could not find " + elementKind + " '" + name + "'");
	}

	/**
	 * @param elementKind "method" or "field"
	 * @param className the class that was searched
	 * @param name the member's name, as its step words
	 */
	public ElementResolutionException(String elementKind, String className, String name) {
		// One string argument selects the protected constructor below; the text is built here only
		// once.
		this("Could not find " + elementKind + " '" + name + "' in class '" + className + "'");
	}

	protected ElementResolutionException(String message) {
		super(message);
	}

	/**
	 * No class of the project has the simple name.
	 */
	public static ElementResolutionException coundNotFindType(String simpleName) {
		// The factories pass finished messages to the protected constructor to get wording of
		// their own.
		return new ElementResolutionException("Could not find a class named '" + simpleName + "' in the project");
	}

	/**
	 * More than one class of the project has the simple name, so the reference is ambiguous.
	 */
	public static ElementResolutionException foundMultipleMatches(String simpleName) {
		// A simple name alone cannot tell the classes apart, so no class is picked.
		return new ElementResolutionException("Found more than one class named '" + simpleName
				+ "' in the project; use the fully qualified name");
	}

}
