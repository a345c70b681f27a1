package com.thoughtworks.twist.core.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.thoughtworks.twist.core.InvalidTagExpression;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.fragments.Tag;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.tags.TagElementVisitor;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TagsTest {
	private final Scenario smokeLogin = new ScenarioParser().parse("h1. Login\nTags: smoke, login\n");
	/**
	 * There are no spaces after "Tags:" or the comma, and the case differs; both must still parse
	 * and match.
	 */
	private final Scenario slowAdmin = new ScenarioParser().parse("Tags:slow,Admin");

	@Test
	public void expressionsSelectScenariosByTheirTags() {
		// A comma means "and" here, and matching ignores case, so "!ADMIN" excludes "Admin".
		String[] expressions = { "smoke", "smoke & login", "smoke, admin", "smoke | admin", "!slow", "!(smoke | slow)", " ( login|slow ) & !ADMIN" };
		boolean[] smokeLoginMatches = { true, true, false, true, true, false, true };
		boolean[] slowAdminMatches = { false, false, false, true, false, false, false };
		for (int i = 0; i < expressions.length; i++) {
			assertEquals(expressions[i], smokeLoginMatches[i], new Tags(smokeLogin).matchesExpression(expressions[i]));
			assertEquals(expressions[i], slowAdminMatches[i], new Tags(slowAdmin).matchesExpression(expressions[i]));
		}
	}

	@Test
	public void malformedExpressionsAreInvalid() {
		// The empty expression is invalid as well, and every error carries details.
		for (String expression : Arrays.asList("smoke &", "(smoke", "smoke)", "| login", "")) {
			try {
				new TagExpressionEvaluator(expression).evaluate(Arrays.asList(new Tag("smoke")));
				fail(expression);
			} catch (InvalidTagExpression expected) {
				assertTrue(expected.getMessage().startsWith("Invalid tag expression"));
				assertFalse(expected.getErrorDetails().length() == 0);
			}
		}
	}

	@Test
	public void tagsAreASetWrittenWithCommasAtTheirLine() {
		// Adding keeps the existing order and skips duplicates; removing drops only the tags
		// named.
		Tags tags = new Tags(smokeLogin).add(Tags.toTags("regression, smoke")).removeAll(Tags.toTags("login"));
		assertEquals("smoke, regression", tags.asString());
		final StringBuilder visited = new StringBuilder();
		smokeLogin.getTagElementOffsets(new TagElementVisitor() {
			public void visit(int actualStartOffset, int elementMarkupLength, List<Tag> tags) {
				visited.append(actualStartOffset + " " + elementMarkupLength + " " + new Tags(tags).asString());
			}
		});
		// "h1. Login\n" is 10 characters, and "Tags: smoke, login" is 18.
		assertEquals("10 18 smoke, login", visited.toString());
	}

	@Test
	public void tagsContainingTheTypedTextAreKeptIgnoringCase() {
		Tags tags = Tags.toTags("smoke, Slow, login");
		// "S" matches "smoke" and "Slow" ignoring case; when nothing matches the result is the
		// empty string.
		assertEquals("smoke, Slow", tags.filterForTagsContaining(new Tag("S")).asString());
		assertEquals("", tags.filterForTagsContaining(new Tag("x")).asString());
	}
}
