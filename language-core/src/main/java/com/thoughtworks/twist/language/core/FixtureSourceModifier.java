package com.thoughtworks.twist.language.core;

import com.thoughtworks.twist.core.resolver.ParameterDeclaration;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.JavaModelException;

/**
 * Edits the source of one fixture class: its members, imports, comments and constants. T is the
 * language's type of source element that the created methods are.
 */
public interface FixtureSourceModifier<T> {

	/**
	 * The line separator that generated source uses.
	 */
	String EOL = System.getProperty("line.separator");

	boolean fixtureExists();

	void saveFixture();

	/**
	 * Deletes the fixture class.
	 */
	void delete();

	void setPackage(String packageName);

	void addImport(String importClass);

	void addLineComment(String comment);

	void addDocumentation(String text);

	/**
	 * A constructor that takes the parameters and keeps each in a field of its name, unless the
	 * fixture has a constructor already.
	 */
	void addConstructor(List<ParameterDeclaration> constructorParameters);

	void addField(String fieldType, String fieldName);

	/**
	 * Like addField, with the annotation placed on the field.
	 */
	void addFieldWithAnnotation(String annotation, String fieldType, String fieldName);

	/**
	 * A field initialised with the given string value; a constant when isConstant is set.
	 */
	void addDeclaration(String fieldType, String fieldName, String fieldValue, boolean isConstant);

	/**
	 * Declares the constants that the recorded script refers to, unless the fixture has them.
	 */
	void addConstantDeclarationsForIdentifiers(Map<String, String> existingConstants);

	/**
	 * The fixture's string constants: name to value.
	 */
	Map<String, String> getStringConstantDeclarations();

	/**
	 * A setter of the given name that stores its argument in the field, which is added with the
	 * given type; nothing when the setter exists.
	 */
	void setter(String name, String fieldName, String fieldType);

	/**
	 * A public method whose parameter types are guessed from the parameter values; the existing
	 * method when one of that name and parameter count exists.
	 */
	T createPublicMethod(String returnType, String methodName, String methodContents, String... parameters);

	/**
	 * Takes declared parameters instead of values to guess types from, and a throws clause.
	 */
	T createPublicMethod(String returnType, String methodName, String methodContents, List<ParameterDeclaration> methodParameters,
			String... exceptions);

	/**
	 * Like the first createPublicMethod, with the annotation placed on the method.
	 */
	T createPublicMethodWithAnnotation(String annotation, String returnType, String methodName, String methodContents, String... parameters);

	/**
	 * Deletes the method of that name and parameter count, if there is one.
	 */
	void deleteMethod(String methodName, String... parameterValues);

	/**
	 * Imports the assertions that the generated code uses.
	 */
	void autoImportAssertions(String generatedCode) throws JavaModelException;
}
