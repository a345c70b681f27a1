package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.reference.SimpleNameClassReference;

import java.util.List;

/**
 * Fixtures kept in a list. A step binds to the first of them whose class has one public method
 * with the step's method name and number of parameters.
 */
public class DefaultFixtures implements Fixtures {
	private final List<Fixture> fixtures;

	public DefaultFixtures(List<Fixture> fixtures) {
		// The list is kept, not copied; its order decides which fixture wins when several
		// implement a step.
		this.fixtures = fixtures;
	}

	public Fixture fixtureForListItem(ListItem listItem, RuntimeLanguage<?> runtime) {
		for (Fixture fixture : fixtures) {
			if (implementsListItem(fixture, listItem, runtime)) {
				return fixture;
			}
		}
		// NULL_FIXTURE rather than null, so callers compare against it, as isListItemImplemented
		// does.
		return Fixture.NULL_FIXTURE;
	}

	public boolean isListItemImplemented(ListItem listItem, RuntimeLanguage<?> runtime) {
		return fixtureForListItem(listItem, runtime) != Fixture.NULL_FIXTURE;
	}

	/**
	 * Whether the fixture's class exists in the project.
	 */
	public static boolean isImplemented(Fixture fixture, RuntimeLanguage<?> runtime) {
		try {
			runtime.resolveReference(classOf(fixture, runtime));
			return true;
		} catch (ElementResolutionException e) {
			return false;
		}
	}

	/**
	 * Whether the fixture's class has the step's method; a method that is overloaded or not
	 * public does not count.
	 */
	static boolean implementsListItem(Fixture fixture, ListItem listItem, RuntimeLanguage<?> runtime) {
		Parameter[] parameters = listItem.parameters().toArray(new Parameter[0]);
		try {
			runtime.validate(new MethodReference(listItem.toMethodNameIn(runtime.language()), classOf(fixture, runtime), parameters));
			return true;
		} catch (ElementResolutionException e) {
			return false;
		}
	}

	private static SimpleNameClassReference classOf(Fixture fixture, RuntimeLanguage<?> runtime) {
		return new SimpleNameClassReference(fixture.toClassNameIn(runtime.language()));
	}
}
