package com.thoughtworks.twist.core.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DefaultPackageFilterTest {

	/**
	 * A package entry excludes its subpackages too, and a class entry excludes only that class. A
	 * trailing * matches any name that starts with the text before it.
	 */
	private final DefaultPackageFilter filter = new DefaultPackageFilter(new String[] { "com.acme", "org.util.Helper",
			"net.gen*" });

	@Test
	public void leavesOutClassesOfExcludedPackagesAndNamedClasses() {
		assertFalse(filter.shouldKeep("com.acme.Login"));
		assertFalse(filter.shouldKeep("com.acme.pages.Home"));
		assertFalse(filter.shouldKeep("org.util.Helper"));
		assertFalse(filter.shouldKeep("net.generated.Stub"));
	}

	@Test
	public void keepsClassesThatOnlyShareAPrefixWithAnEntry() {
		// Without * an entry must match whole dot-separated segments, so a shared prefix alone
		// keeps the class.
		assertTrue(filter.shouldKeep("com.acmecorp.Login"));
		assertTrue(filter.shouldKeep("org.util.HelperTest"));
		assertTrue(filter.shouldKeep("LoginWorkflow"));
	}

}
