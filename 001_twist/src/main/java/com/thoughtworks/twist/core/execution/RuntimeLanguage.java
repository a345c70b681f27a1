package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.exception.ExecutionDriver;
import com.thoughtworks.twist.core.reference.ElementResolver;
import com.thoughtworks.twist.core.reference.Reference;

import java.util.List;

/**
 * A project's language together with the resolver that finds what its scenario text binds to: in
 * the editor the project's sources, at run time the classes on the launched class path. T is the
 * kind of element the resolver finds.
 */
public class RuntimeLanguage<T> {
	private final Language language;
	private final ElementResolver<T> resolver;
	private final Instance hooks;
	private final ExecutionDriver driver;

	/**
	 * @param hooks the scenario hooks object whose before and after each step methods a run calls;
	 *            null where nothing runs, as in the editor
	 * @param driver the driver that carries out a run; null where nothing runs
	 */
	public RuntimeLanguage(Language language, ElementResolver<T> resolver, Instance hooks, ExecutionDriver driver) {
		this.language = language;
		this.resolver = resolver;
		this.hooks = hooks;
		this.driver = driver;
	}

	public Language language() {
		return language;
	}

	/**
	 * Null where nothing runs, as in the editor, so callers that run steps must not rely on it.
	 */
	public Instance hooks() {
		return hooks;
	}

	/**
	 * Null where nothing runs.
	 */
	public ExecutionDriver driver() {
		return driver;
	}

	/**
	 * The element referred to; throws ElementResolutionException (or a subclass) when it is
	 * missing, ambiguous or not public.
	 */
	public T resolveReference(Reference reference) {
		// The reference picks the resolver call for its own kind, e.g. a MethodReference asks for
		// a method by class, name and arity.
		return reference.resolve(resolver);
	}

	/**
	 * Throws as resolveReference does when the method cannot be bound.
	 */
	public void validate(MethodReference reference) {
		// Only checks the binding; nothing is returned.
		reference.validate(resolver);
	}

	/**
	 * The columns a table of this fixture can have (see ElementResolver.membersOfTable).
	 */
	public List<String> tableMembersFor(Fixture fixture) {
		// The fixture's name is first turned into a class name by the language's rules, then
		// looked up.
		return resolver.membersOfTable(fixture.toClassNameIn(language), language);
	}
}
