package com.thoughtworks.twist.core.reference;

import com.thoughtworks.twist.core.execution.Language;

/**
 * A public method of a fixture class that is neither a getter nor a setter, with the names of its
 * parameters.
 */
public class MethodReference extends MemberReference {
	private final String[] parameterNames;

	public MethodReference(ClassReference classReference, String name, String[] parameterNames, Language language) {
		super(classReference, name, language);
		this.parameterNames = parameterNames;
	}

	@Override
	public <T> T resolve(ElementResolver<T> resolver) {
		return found(resolver.resolveMethod(classReference.getName(), getName(), parameterNames.length));
	}

	/**
	 * An assertion column ("total?") binds to a method that takes nothing and returns the value
	 * to compare.
	 */
	@Override
	public boolean isValidTableBindingMember(ElementResolver<?> resolver) {
		// A method that takes parameters cannot be a column.
		if (parameterNames.length != 0) {
			return false;
		}
		ClassReference returnType = resolver.returnTypeOfMethod(classReference.getName(), getName(), 0);
		// A void return type, or a class that is not resolved (null), gives no assertion column.
		return returnType != null && !void.class.getName().equals(returnType.getName());
	}
}
