package com.thoughtworks.twist.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.fragments.Bold;
import com.thoughtworks.twist.core.fragments.Heading;
import com.thoughtworks.twist.core.fragments.Italic;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.Sentence;

import org.junit.Test;

public class FragmentsTest {

	@Test
	public void markupFragmentsAreHiddenOrShortenedOnScreen() {
		assertEquals("*", Bold.start().markupText());
		// Bold's marker is markup only and shows as nothing on screen.
		assertEquals("", Bold.start().visibleText());
		assertEquals("_", Italic.start().markupText());
		assertEquals(Bold.start(), Bold.start());
		assertFalse(Bold.start().equals(Italic.start()));
		Heading heading = new Heading("Customer login");
		assertEquals("h1.Customer login", heading.markupText());
		// On screen the heading is "Customer login", 14 characters, without the "h1." prefix.
		assertEquals(14, heading.visibleLength());
	}

	@Test
	public void markupOperationRunsOverEachFragment() {
		Sentence sentence = new Sentence("# press \"ok\"", new DefaultParameterLookup());
		String withoutHash = sentence.transformMarkup(new TextOperation() {
			public String transform(String text) {
				// Drops the "#" markup and upper-cases the rest. The result shows that each
				// fragment is transformed on its own.
				return text.startsWith("#") ? "" : text.toUpperCase();
			}
		});
		assertEquals("PRESS \"OK\"", withoutHash);
		assertFalse(sentence.startsWith(Bold.start()));
	}

	@Test
	public void contextNamesItsClassWithoutParametersAndTakesADynamicParameter() {
		Precondition context = new Precondition("user \"bob\" is logged in", new DefaultParameterLookup());
		// Parameters are left out of the method sentence, which leaves two spaces where "bob" was.
		assertEquals("user  is logged in", context.asMethodSentence().text());
		Sentence sentence = context.asSentence();
		// Offset 6 lies inside "bob": "user " takes 5 characters and the quote one more.
		Parameter bob = (Parameter) sentence.fragmentAtOffset(6);
		context.swapWithDynamicParamInternal("name", bob, sentence);
		assertEquals("user <name> is logged in", context.markupText());
		assertEquals("user \"name\" is logged in", context.visibleText());
		// The context equals one made from the same markup, even one given no lookup.
		assertEquals(new Precondition("user <name> is logged in", null), context);
		context.swapBackWithStaticParameters("name", "amy");
		assertEquals("user \"amy\" is logged in", context.markupText());
	}
}
