package com.thoughtworks.twist.core.utils;

/**
 * Decides which classes are left out, from the entries of twist-exclude-classes.properties. An
 * entry names a class or a package: "com.acme" leaves out com.acme.Login and every class in the
 * packages below com.acme. An entry ending in "*" leaves out every class whose name starts with
 * the text before the "*".
 */
public class DefaultPackageFilter {

	private final String[] excludes;

	public DefaultPackageFilter(String[] excludes) {
		this.excludes = excludes;
	}

	public boolean shouldKeep(String fullyQualifiedClassName) {
		for (String exclude : excludes) {
			if (matches(exclude, fullyQualifiedClassName)) {
				return false;
			}
		}
		return true;
	}

	private boolean matches(String exclude, String className) {
		if (exclude.endsWith("*")) {
			// Only the trailing "*" is dropped, so "com.ac*" also leaves out com.acme.Login.
			return className.startsWith(exclude.substring(0, exclude.length() - 1));
		}
		// The added "." keeps "com.acme" from leaving out "com.acmex.Login". The equals test
		// covers an entry that names a class.
		return className.equals(exclude) || className.startsWith(exclude + ".");
	}

}
