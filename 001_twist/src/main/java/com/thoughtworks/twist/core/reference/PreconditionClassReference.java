package com.thoughtworks.twist.core.reference;

/**
 * The class that implements a context (precondition): its setUp and tearDown methods run before
 * and after the scenario.
 */
public class PreconditionClassReference extends SimpleNameClassReference {

	/**
	 * Equality compares the exact class, so this never equals a SimpleNameClassReference with the
	 * same name.
	 */
	public PreconditionClassReference(String simpleName, String[] typeArguments) {
		super(simpleName, typeArguments);
	}
}
