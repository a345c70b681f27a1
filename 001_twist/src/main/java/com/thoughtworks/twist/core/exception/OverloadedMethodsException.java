package com.thoughtworks.twist.core.exception;

/**
 * Several public methods of a class match a step's name and parameter count, so the step cannot
 * be bound to one of them.
 */
public class OverloadedMethodsException extends ElementResolutionException {

	private static final long serialVersionUID = 1L;

	public OverloadedMethodsException(String elementKind, String className, String name) {
		// Methods with the same name are told apart only by their number of parameters, so
		// overloads of equal count cannot be chosen between.
		super("Found more than one public " + elementKind + " '" + name + "' with the same number of parameters in class '"
				+ className + "'");
	}

}
