package com.thoughtworks.twist.core.exception;

/**
 * The element a step refers to exists, but is not public, so it cannot be called.
 */
public class AccessRestrictedException extends ElementResolutionException {

	private static final long serialVersionUID = 1L;

	public AccessRestrictedException(String elementKind, String className, String name) {
		// One string argument selects the parent's protected message constructor, so this text is
		// not wrapped in "Could not find".
		super("The " + elementKind + " '" + name + "' in class '" + className + "' is not public");
	}

}
