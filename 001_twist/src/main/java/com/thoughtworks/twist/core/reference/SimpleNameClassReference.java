package com.thoughtworks.twist.core.reference;

/**
 * A class named as scenario text names it: by simple name, without its package. The resolver
 * finds the one class of the project with that name.
 */
public class SimpleNameClassReference extends ClassReference {

	/**
	 * The name is stored without a package; toSimpleName gives the same text back.
	 */
	public SimpleNameClassReference(String simpleName) {
		super(simpleName);
	}

	public SimpleNameClassReference(String simpleName, String[] typeArguments) {
		super(simpleName, typeArguments);
	}
}
