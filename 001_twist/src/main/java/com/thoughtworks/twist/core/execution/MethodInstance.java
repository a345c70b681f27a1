package com.thoughtworks.twist.core.execution;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * One call of a step's method on a fixture object at run time, with its arguments; listeners are
 * told of it when the method could not be called.
 */
public class MethodInstance {
	private final Instance instance;
	private final Method method;
	private final Object[] arguments;

	public MethodInstance(Instance instance, Method method, Object[] arguments) {
		this.instance = instance;
		this.method = method;
		this.arguments = arguments;
	}

	/**
	 * Calls the method; what the method throws is thrown as it is (an AssertionError is a failed
	 * verification).
	 */
	public Object invoke() throws Throwable {
		try {
			return method.invoke(instance.fixture(), arguments);
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so callers see the fixture's own exception. This is
			// how an AssertionError from a step reaches the catch that reports a failed
			// verification.
			throw e.getCause();
		}
	}

	/**
	 * E.g. "com.acme.Login.enterUserName([bob, secret])".
	 */
	@Override
	public String toString() {
		return instance + "." + method.getName() + "(" + Arrays.asList(arguments) + ")";
	}
}
