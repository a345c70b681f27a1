package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.line.Sentence;

/**
 * The naming rules of the language that fixtures are written in: how scenario text maps to class,
 * method and field names, and back.
 */
public interface Language {

	/**
	 * The class a workflow title, context or table name binds to.
	 */
	String toClassName(Sentence sentence);

	String toClassName(String name);

	/**
	 * The method a step binds to.
	 */
	String toMethodName(Sentence sentence);

	String toMethodName(String sentence);

	/**
	 * TableHeader passes the column text untrimmed to this and to setterName.
	 */
	String toFieldName(String name);

	/**
	 * The words of a step for a method or field name; the reverse of toMethodName.
	 */
	String fromElementName(String name);

	String setterName(String name);

	boolean isValidClassName(Sentence sentence, LanguageValidationCallback callback);

	boolean isValidMethodName(Sentence sentence, LanguageValidationCallback callback);

	boolean isValidPackageName(String name);

	/**
	 * The body of a generated method that returns a value.
	 */
	String returnSignature();

	String shortName();

	String previewAccessSpecifiers();
}
