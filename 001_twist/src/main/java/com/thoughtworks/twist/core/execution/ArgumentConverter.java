package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.reference.JavaReflectionElementResolver;

/**
 * Turns the text of a step's parameter into a value of the type the fixture method takes: the
 * text itself, a primitive or its wrapper, or an enum constant by name.
 */
class ArgumentConverter {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object convert(String value, Class<?> type) {
		if (type.isPrimitive()) {
			// Primitives map to their wrappers, so each check below covers both int and Integer.
			type = JavaReflectionElementResolver.primitiveToWrapper.get(type.getName());
		}
		if (type == String.class || type == Object.class || type == CharSequence.class) {
			// Text parameters keep their spaces; only the other types are trimmed.
			return value;
		}
		String text = value.trim();
		if (type == Integer.class)
			return Integer.valueOf(text);
		if (type == Long.class)
			return Long.valueOf(text);
		if (type == Double.class)
			return Double.valueOf(text);
		if (type == Float.class)
			return Float.valueOf(text);
		if (type == Short.class)
			return Short.valueOf(text);
		if (type == Byte.class)
			return Byte.valueOf(text);
		if (type == Boolean.class)
			return Boolean.valueOf(text);
		if (type == Character.class) {
			// Checks the untrimmed value: " a" is rejected, while a single space is passed as a
			// character.
			if (value.length() != 1)
				throw new IllegalArgumentException("Not a single character: \"" + value + "\"");
			return value.charAt(0);
		}
		if (type.isEnum())
			return Enum.valueOf((Class<Enum>) type, text);
		throw new IllegalArgumentException("Cannot pass \"" + value + "\" as a " + type.getName());
	}
}
