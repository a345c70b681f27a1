package com.thoughtworks.twist.core.reference;

import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.core.execution.Language;

/**
 * A public member of a fixture class as found in code: a field, getter, setter or other method.
 */
public abstract class MemberReference extends Reference {
	protected final ClassReference classReference;
	protected final Language language;

	protected MemberReference(ClassReference classReference, String name, Language language) {
		super(name);
		this.classReference = classReference;
		this.language = language;
	}

	/**
	 * The resolved member; resolvers give null for a member of a class they cannot find, which is
	 * thrown here as not found.
	 */
	protected <T> T found(T member) {
		if (member == null) {
			// A null member means the class itself was not resolved, so the error names the class.
			throw new ElementResolutionException("class", classReference.getName());
		}
		return member;
	}

	/**
	 * Whether a table bound to the class can have a column for this member.
	 */
	public abstract boolean isValidTableBindingMember(ElementResolver<?> resolver);

	/**
	 * The member as scenario text names it.
	 */
	@Override
	public String toString() {
		// Converts the code name to scenario words through the language, unlike
		// Reference.toString.
		return language.fromElementName(getName());
	}
}
