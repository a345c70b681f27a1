package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.line.ListItem;

import java.lang.reflect.Method;

import org.springframework.beans.factory.BeanFactory;

/**
 * The steps and contexts of an automated run that are carried out by hand rather than by a
 * fixture: in a run from the IDE those that bind to no method, which the user answers there; in a
 * recording run also the step being recorded.
 */
public interface ManualSteps {

	/**
	 * Whether the step at the line is carried out by hand; the method is the one it binds to, null
	 * when there is none.
	 */
	boolean isManual(int line, ListItem step, Method method);

	/**
	 * Carries out the step after its lineStart and tells the listener its result; false when the
	 * rest of the scenario is not to run. The beans are those of the scenario's context.
	 */
	boolean execute(int line, ListItem step, TestListener listener, BeanFactory beans);

	/**
	 * Whether a context without a fixture is set up by hand.
	 */
	boolean setsUpContexts();

	/**
	 * Has such a context set up by hand after its lineStart; whether it was.
	 */
	boolean setUp(TestListener listener);
}
