package com.thoughtworks.twist.core.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.fragments.DynamicParameter;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.StaticParameter;
import com.thoughtworks.twist.core.fragments.Word;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ListItemTest {
	/**
	 * Only "city" has a value; any other column reads as "?", as seen after swapping in <user>.
	 */
	private static final ParameterLookup ROW = new ParameterLookup() {
		public String lookup(String parameterName) {
			return parameterName.equals("city") ? "Pune" : "?";
		}
	};

	private ListItem step(String text) {
		return new ExtractedListItem(text, ROW);
	}

	@Test
	public void stepShowsWithoutItsHashAndWithDynamicValuesInQuotes() {
		ListItem item = step("#  enter \"bob\" for <city>");
		assertEquals("enter \"bob\" for \"Pune\"", item.text());
		assertEquals("#  enter \"bob\" for <city>", item.markupText());
		assertEquals("enter \"bob\" for <city>", item.workflowStep());
		// Visible: enter(5) + space + "bob"(5) + " for "(5) + "Pune"(6) = 22. Markup: "#  "(3) +
		// 16 + <city>(6) = 25.
		assertEquals(22, item.length());
		assertEquals(25, item.markupLength());
		assertEquals(Arrays.asList("bob", "Pune"), item.parametersAsString());
		assertEquals("Pune", item.parameterAt(1));
	}

	@Test
	public void parameterLengthsAreVisibleValueAgainstMarkup() {
		List<Parameter> parameters = step("enter \"bob\" for <city>").parameters();
		Parameter bob = parameters.get(0);
		Parameter city = parameters.get(1);
		assertTrue(bob instanceof StaticParameter);
		// The value is 3 characters, and 5 with its quotes.
		assertEquals(3, bob.visibleLength());
		assertEquals(5, bob.markupLength());
		assertEquals("city", ((DynamicParameter) city).paramName());
		assertEquals("Pune", city.visibleText());
		assertEquals("<city>", city.replacementText());
		// <city> and the quoted "Pune" are both 6 characters, so the replacement keeps the visual
		// width.
		assertEquals(6, city.replacementLength());
		assertEquals(6, city.replacementVisualLength());
	}

	@Test
	public void unclosedQuoteIsPartOfAWord() {
		ListItem item = new SimpleListItem("say \"hi");
		assertTrue(item.parameters().isEmpty());
		assertEquals(Arrays.asList("say", "\"hi"), item.sentence().collectText(Word.class));
	}

	@Test
	public void offsetsInASentenceCountQuotesButNotHiddenMarkup() {
		ListItem item = step("# enter \"bob\" for <city>");
		Sentence sentence = item.sentence();
		Parameter bob = item.parameters().get(0);
		// enter "bob" for "Pune": the quote of bob is at 6, its value at 7.
		assertSame(bob, sentence.fragmentAtOffset(6));
		assertSame(bob, sentence.fragmentAtOffset(10));
		assertEquals(7, sentence.offsetTillByReference(bob));
		assertEquals(0, sentence.indexOfParameter(bob));
		// Offset 15 is the space before "Pune"; 16 is its opening quote, and 22 is the end of the
		// text, just after the closing quote.
		assertFalse(sentence.isWithinOrAtBoundaryOfDynamicParameter(15));
		assertTrue(sentence.isWithinOrAtBoundaryOfDynamicParameter(16));
		assertTrue(sentence.isWithinOrAtBoundaryOfDynamicParameter(22));
		assertNull(sentence.fragmentAtOffset(22));
		// Offset 0 of the shown step is after "# "; inside "Pune" it stays inside <city>.
		assertEquals(2, item.toMarkupOffset(0));
		assertEquals(19, item.toMarkupOffset(17));
		// The end of the visible text maps to the end of the markup: 22 + 2 for "# ".
		assertEquals(24, item.toMarkupOffset(22));
	}

	@Test
	public void swappingParametersChangesTheMarkupInPlace() {
		ListItem item = step("# enter \"bob\" and \"bob\" in \"Pune\"");
		// A swap by value replaces every "bob"; the swap by index 2 replaces the third parameter,
		// "Pune".
		item.swapWithDynamicParameter("bob", "user");
		item.swapWithDynamicParameter(2, "city");
		assertEquals("# enter <user> and <user> in <city>", item.markupText());
		assertEquals("enter \"?\" and \"?\" in \"Pune\"", item.text());
		// Swapping back makes every <user> the static "amy" and leaves <city> alone.
		item.swapBackWithStaticParameters("user", "amy");
		assertEquals("# enter \"amy\" and \"amy\" in <city>", item.markupText());
	}

	@Test
	public void commentedItemKeepsTheOriginalOnScreenButDoesNotRun() {
		ListItem original = new SimpleListItem("# press \"ok\"");
		CommentedListItem commented = new CommentedListItem(original);
		assertEquals("//# press \"ok\"", commented.markupText());
		assertEquals(original.text(), commented.text());
		// Visible offset 0 maps past "//# ", which is 4 characters.
		assertEquals(4, commented.toMarkupOffset(0));
		assertTrue(commented.cantExecute());
		assertFalse(original.cantExecute());
		assertSame(original, commented.getOriginalListItem());
		assertFalse(commented.equals(original));
		assertEquals(original, new SimpleListItem("# press \"ok\""));
	}

	@Test
	public void aStepContainsAnotherByTextOrByMethodName() {
		ListItem step = new SimpleListItem("# Enter user name \"bob\"");
		// Matching ignores case but keeps word order. When a language is given, a step with a
		// different parameter value still matches.
		assertTrue(step.contains(new SimpleListItem("user NAME"), null));
		assertFalse(step.contains(new SimpleListItem("name user"), null));
		assertTrue(step.contains(new SimpleListItem("user name \"x\""), new com.thoughtworks.twist.core.execution.fixtures.CamelCaseLanguage()));
	}
}
