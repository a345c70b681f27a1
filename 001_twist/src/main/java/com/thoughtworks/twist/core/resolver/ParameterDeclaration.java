package com.thoughtworks.twist.core.resolver;

import org.apache.commons.lang.ClassUtils;

/**
 * A typed parameter or field of generated code, such as "String string1" or a driver passed to a
 * fixture's constructor.
 */
public class ParameterDeclaration {
	private final String fieldType;
	private final String fieldName;

	/**
	 * @param fieldType the type, simple or fully qualified
	 */
	public ParameterDeclaration(String fieldType, String fieldName) {
		this.fieldType = fieldType;
		this.fieldName = fieldName;
	}

	public String fieldType() {
		return fieldType;
	}

	public String fieldName() {
		return fieldName;
	}

	/**
	 * The declaration in Java source, with the type's simple name (the caller imports it).
	 */
	public String toCode() {
		// getShortClassName drops the package: "java.lang.String" with "string1" gives "String
		// string1"; a primitive such as "int" stays the same.
		return ClassUtils.getShortClassName(fieldType) + " " + fieldName;
	}
}
