package com.thoughtworks.twist.core.resolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Guesses the parameter types of a method to create for a step from the step's parameter values:
 * whole numbers give int, "true" and "false" give boolean, anything else String. A number with a
 * leading zero stays a String so that no digit is lost. Parameters are named after their type and
 * position: "string1", "int2".
 */
public class ParameterGuessor {

	private ParameterGuessor() {
	}

	public static ParameterGuessor java() {
		return new ParameterGuessor();
	}

	public List<ParameterDeclaration> resolveParameterTypes(List<String> values) {
		List<ParameterDeclaration> declarations = new ArrayList<ParameterDeclaration>();
		for (int i = 0; i < values.size(); i++) {
			String type = guessType(values.get(i));
			// Positions start at 1: values ["bob", "3"] give "String string1, int int2".
			declarations.add(new ParameterDeclaration(type, type.toLowerCase() + (i + 1)));
		}
		return declarations;
	}

	/**
	 * The parameter list of a signature: "String string1, int int2".
	 */
	public String parametersForSignature(List<ParameterDeclaration> declarations) {
		StringBuilder signature = new StringBuilder();
		for (ParameterDeclaration declaration : declarations) {
			if (signature.length() > 0) {
				signature.append(", ");
			}
			signature.append(declaration.toCode());
		}
		return signature.toString();
	}

	private String guessType(String value) {
		String trimmed = value.trim();
		// The value is trimmed first, so " true " is a boolean; "True" stays a String.
		if (trimmed.equals("true") || trimmed.equals("false")) {
			return "boolean";
		}
		// A leading zero does not match ("007" stays a String); "0" and "-5" match.
		if (trimmed.matches("-?(0|[1-9][0-9]*)")) {
			try {
				Integer.parseInt(trimmed);
				return "int";
			} catch (NumberFormatException e) {
				// Values past the range of int, e.g. "3000000000", fall back to String.
				return "String";
			}
		}
		return "String";
	}
}
