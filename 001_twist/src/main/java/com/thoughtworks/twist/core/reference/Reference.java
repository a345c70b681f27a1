package com.thoughtworks.twist.core.reference;

import com.thoughtworks.twist.core.exception.ElementResolutionException;

/**
 * Something in code that scenario text refers to, such as the class of a workflow or the method
 * of a step. A resolver turns it into the element itself.
 */
public abstract class Reference {

	/**
	 * What a position in a scenario refers to when it refers to no code; it never resolves.
	 */
	public static final Reference NULL = new Reference("") {
		@Override
		public <T> T resolve(ElementResolver<T> resolver) {
			// NULL has an empty name, and resolving it always throws.
			throw new ElementResolutionException("element", "");
		}
	};

	private final String name;

	protected Reference(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The element referred to; throws ElementResolutionException when there is none or it cannot be
	 * called.
	 */
	public abstract <T> T resolve(ElementResolver<T> resolver);

	/**
	 * Throws as resolve does when the element is missing, ambiguous or not public.
	 */
	public void validate(ElementResolver<?> resolver) {
		// Only the exception matters here; the resolved element is discarded.
		resolve(resolver);
	}

	/**
	 * References of the same kind to the same name refer to the same element.
	 */
	@Override
	public boolean equals(Object obj) {
		// Exact classes are compared, so a ClassReference and a SimpleNameClassReference with the
		// same name are not equal.
		return obj != null && getClass().equals(obj.getClass()) && name.equals(((Reference) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
