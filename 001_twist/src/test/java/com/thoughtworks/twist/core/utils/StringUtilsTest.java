package com.thoughtworks.twist.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void quotesMatchWhenTheyPairUp() {
		assertTrue(StringUtils.hasMatchedQuotes("login as \"bob\" with \"secret\""));
		assertTrue(StringUtils.hasMatchedQuotes("no parameters"));
		assertFalse(StringUtils.hasMatchedQuotes("login as \"bob"));
	}

	@Test
	public void trimEndDropsOneTrailingSuffixOnly() {
		assertEquals("login", StringUtils.trimEnd("login.scn", ".scn"));
		// Only one trailing suffix is removed, even when it repeats.
		assertEquals("login.scn", StringUtils.trimEnd("login.scn.scn", ".scn"));
		assertEquals("login.cpt", StringUtils.trimEnd("login.cpt", ".scn"));
		// The suffix is literal text, so "?" is no pattern.
		assertEquals("total", StringUtils.trimEnd("total?", "?"));
	}

}
