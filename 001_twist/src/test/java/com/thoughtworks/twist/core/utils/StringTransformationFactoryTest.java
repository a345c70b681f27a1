package com.thoughtworks.twist.core.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StringTransformationFactoryTest {

	@Test
	public void prefixToggleAddsAndRemovesThePrefix() {
		// The toggle adds the prefix plus a space and removes both when they are present.
		StringTransformation toggle = StringTransformationFactory.createPrefixToggleTransform("h1.");
		assertEquals("h1. Customer login", toggle.transform("Customer login"));
		assertEquals("Customer login", toggle.transform("h1. Customer login"));
	}

	@Test
	public void chainRunsTheFirstTransformationFirst() {
		StringTransformation removeMarkup = new RegexTransformation(Arrays.asList("*", "_"));
		StringTransformation header = StringTransformationFactory.chain(removeMarkup,
				StringTransformationFactory.createPrefixToggleTransform("h1."));
		// The markup is stripped first; the header prefix is then added to the plain text.
		assertEquals("h1. Customer login", header.transform("*Customer* _login_"));
	}

}
