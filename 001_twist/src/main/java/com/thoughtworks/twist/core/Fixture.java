package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.execution.Language;

/**
 * A fixture as a scenario names it: a workflow title, context or table name. The language turns
 * the name into the class that implements it. Fixtures with the same name are equal.
 */
public class Fixture {
	/**
	 * Equal to any fixture made from null, an empty name or whitespace, since names are trimmed.
	 */
	public static final Fixture NULL_FIXTURE = new Fixture("");

	private final String name;

	public Fixture(String name) {
		// Trimmed, so " Login " and "Login" are the same fixture for equals and hashCode.
		this.name = name == null ? "" : name.trim();
	}

	public String fixtureName() {
		return name;
	}

	public boolean isEmpty() {
		return name.length() == 0;
	}

	public String toClassNameIn(Language language) {
		return language.toClassName(name);
	}

	/**
	 * The class name without its package.
	 */
	public String toSimpleClassName(Language language) {
		String className = toClassNameIn(language);
		// lastIndexOf gives -1 for a class without a package, so the whole name is kept.
		return className.substring(className.lastIndexOf('.') + 1);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Fixture && ((Fixture) other).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
