package com.thoughtworks.twist.language.java;

import com.thoughtworks.twist.core.binding.CamelingUtility;
import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.LanguageValidationCallback;
import com.thoughtworks.twist.core.execution.java.LowerCamelCaseOperation;
import com.thoughtworks.twist.core.execution.java.UpperCamelCaseOperation;
import com.thoughtworks.twist.core.line.Sentence;

import javax.lang.model.SourceVersion;

/**
 * The Java naming rules: the words of a step without its parameters give a lower camel case
 * method name ("enter user name" gives enterUserName), a workflow title or context gives an upper
 * camel case class name ("Login workflow" gives LoginWorkflow). Project setup writes this class
 * into twist-conf/twist.settings, so the run time binds by the same rules as the editor.
 */
public class JavaLanguage implements Language {

	public String toClassName(Sentence sentence) {
		return sentence.transform(new UpperCamelCaseOperation());
	}

	public String toClassName(String name) {
		return toClassName(asSentence(name));
	}

	public String toMethodName(Sentence sentence) {
		return sentence.transform(new LowerCamelCaseOperation());
	}

	public String toMethodName(String sentence) {
		return toMethodName(asSentence(sentence));
	}

	public String toFieldName(String name) {
		// Fields follow the method rule: "user name" gives userName.
		return toMethodName(name);
	}

	/**
	 * "enterUserName" gives "enter user name"; any other character, such as the "?" of an
	 * assertion column, is kept.
	 */
	public String fromElementName(String name) {
		return CamelingUtility.uncamel(name);
	}

	/**
	 * "user name" gives "setUserName".
	 */
	public String setterName(String name) {
		return "set" + toClassName(name);
	}

	public boolean isValidClassName(Sentence sentence, LanguageValidationCallback callback) {
		return isValidIdentifier(sentence.text(), toClassName(sentence), "class", callback);
	}

	public boolean isValidMethodName(Sentence sentence, LanguageValidationCallback callback) {
		return isValidIdentifier(sentence.text(), toMethodName(sentence), "method", callback);
	}

	/**
	 * Dot-separated identifiers that are not keywords, such as "com.acme.fixtures".
	 */
	public boolean isValidPackageName(String name) {
		return SourceVersion.isName(name);
	}

	/**
	 * The body of a generated method that returns a value, such as the method of a table's
	 * assertion column.
	 */
	public String returnSignature() {
		return "return null;";
	}

	public String shortName() {
		return "Java";
	}

	public String previewAccessSpecifiers() {
		return "public";
	}

	private boolean isValidIdentifier(String text, String identifier, String kind, LanguageValidationCallback callback) {
		// Checked first so charAt(0) below cannot fail on an empty name.
		if (identifier.length() == 0) {
			callback.invalidIdentifier(text, "A " + kind + " name needs at least one letter");
			return false;
		}
		if (!Character.isJavaIdentifierStart(identifier.charAt(0))) {
			callback.invalidIdentifier(text, "A " + kind + " name cannot start with '" + identifier.charAt(0) + "'");
			return false;
		}
		// SourceVersion.isKeyword also counts the literals true, false and null.
		if (SourceVersion.isKeyword(identifier)) {
			callback.invalidIdentifier(text, "'" + identifier + "' is a Java keyword");
			return false;
		}
		return true;
	}

	private static Sentence asSentence(String text) {
		// Quoted values in the text become parameters and are left out of the name.
		return new Sentence(text, new DefaultParameterLookup());
	}
}
