package com.thoughtworks.twist.core.execution;

import java.lang.reflect.Method;

/**
 * A fixture object at run time: the object that the steps of a workflow, or the scenario hooks,
 * are called on.
 */
public class Instance {
	private final Object fixture;

	public Instance(Object fixture) {
		this.fixture = fixture;
	}

	public Object fixture() {
		return fixture;
	}

	/**
	 * A call of the method on this object with the arguments, already converted to the method's
	 * parameter types.
	 */
	public MethodInstance method(Method method, Object[] arguments) {
		return new MethodInstance(this, method, arguments);
	}

	@Override
	public String toString() {
		// Names the fixture's class, so two objects of one class print alike.
		return fixture.getClass().getName();
	}
}
