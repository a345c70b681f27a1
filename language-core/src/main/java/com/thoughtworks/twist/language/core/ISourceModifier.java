package com.thoughtworks.twist.language.core;

import com.thoughtworks.twist.recorder.core.DefaultMultilineScriptGenerationStrategy;

/**
 * A language's access to the fixture sources of one project: finds or creates a fixture class and
 * deletes source elements of type T.
 */
public interface ISourceModifier<T> {

	/**
	 * The fixture of that name, created in the given source folder and package when it does not
	 * exist yet.
	 */
	FixtureSourceModifier<T> createFixture(String className, String sourceFolderPath, String packageName);

	/**
	 * The existing fixture of that name; fails when there is none.
	 */
	FixtureSourceModifier<T> resolveFixture(String className);

	/**
	 * T is the element type that the fixtures' createPublicMethod returns, so a created method can
	 * be deleted here.
	 */
	void delete(T element);

	/**
	 * How recorded driver calls are written into a fixture method of this language.
	 */
	DefaultMultilineScriptGenerationStrategy recordingScriptGenerationStrategy();
}
