package com.thoughtworks.twist.core;

/**
 * A scenario together with where it was read from, such as its file.
 */
public interface ScenarioSource<T> {

	Scenario scenario();

	/**
	 * The kind of origin, such as a file, is set by T.
	 */
	T source();
}
