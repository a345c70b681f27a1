package com.thoughtworks.twist.core.reference;

import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.core.execution.Language;

/**
 * A property of a fixture class: a public field, or a getter or setter named after it. Getters
 * keep the case of their name after "get" or "is" ("isReady" gives "Ready"), setters start in lower
 * case ("setUserName" gives "userName").
 */
public class FieldReference extends MemberReference {

	public enum PropertyType {
		FIELD, FIELD_OR_GETTER, FIELD_OR_SETTER
	}

	private final PropertyType propertyType;

	public FieldReference(ClassReference classReference, String name, PropertyType propertyType, Language language) {
		super(classReference, name, language);
		this.propertyType = propertyType;
	}

	/**
	 * The field, the setter (one parameter) or the getter ("get", then "is"; no parameters).
	 */
	@Override
	public <T> T resolve(ElementResolver<T> resolver) {
		String aClass = classReference.getName();
		switch (propertyType) {
		case FIELD_OR_SETTER:
			// A setter takes exactly one parameter; its name comes from the language, not from
			// "set" + name.
			return found(resolver.resolveMethod(aClass, language.setterName(language.fromElementName(getName())), 1));
		case FIELD_OR_GETTER:
			try {
				// Any failure thrown as ElementResolutionException for getX, including a class
				// that is not resolved (found throws), then tries isX.
				return found(resolver.resolveMethod(aClass, "get" + getName(), 0));
			} catch (ElementResolutionException e) {
				return found(resolver.resolveMethod(aClass, "is" + getName(), 0));
			}
		default:
			return found(resolver.resolveField(aClass, getName()));
		}
	}

	/**
	 * Input columns set fields and setters; a getter gives no column.
	 */
	@Override
	public boolean isValidTableBindingMember(ElementResolver<?> resolver) {
		// Getters are the only kind left out here; fields and setters give input columns.
		return propertyType != PropertyType.FIELD_OR_GETTER;
	}
}
