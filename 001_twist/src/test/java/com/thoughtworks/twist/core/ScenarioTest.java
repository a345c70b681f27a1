package com.thoughtworks.twist.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.elements.Comment;
import com.thoughtworks.twist.core.elements.DefaultElementProcessor;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.elements.PreconditionElement;
import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.fragments.Attribute;
import com.thoughtworks.twist.core.fragments.Heading;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Word;
import com.thoughtworks.twist.core.line.CommentedListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.WorkflowTitle;
import com.thoughtworks.twist.core.parser.ScenarioParser;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ScenarioTest {
	/**
	 * The trailing numbers are the file line numbers used by the tests below.
	 */
	static final String TEXT = "h1. Customer login\n" // 0
			+ "Tags: smoke, login\n" // 1
			+ "Context: Application is running with user \"bob\"\n" // 2
			+ "\n" // 3
			+ "Users must log in before *anything* else.\n" // 4
			+ "\n" // 5
			+ "Login Workflow:\n" // 6
			+ "# enter user name \"bob\" and password \"secret\"\n" // 7
			+ "# press login\n" // 8
			+ "//# verify greeting is \"Hello bob\"\n" // 9
			+ "\n" // 10
			+ "Lookup Workflow:\n" // 11
			+ "# search for <product>\n" // 12
			+ "Discount Rules:\n" // 13
			+ "|amount|discount?|\n" // 14
			+ "|100|5|"; // 15

	private final Scenario scenario = new ScenarioParser().parse(TEXT);

	@Test
	public void parsesElementsAtTheirLines() {
		// Parsing loses nothing: the markup text is the input unchanged.
		assertEquals(TEXT, scenario.markedupText());
		assertEquals(Arrays.asList(0, 1, 2, 3, 6, 10, 11, 13), startLines());
		assertEquals("[smoke, login]", texts(scenario.tags()));
		assertEquals("bob", scenario.preconditions().get(0).parameterAt(0));
		java.util.List<List> lists = scenario.collect(List.class);
		assertEquals("Login Workflow:", lists.get(0).title().text());
		assertEquals(3, lists.get(0).listItems().size());
		assertTrue(lists.get(0).listItems().get(2) instanceof CommentedListItem);
		assertEquals(Arrays.asList("bob", "secret"), lists.get(0).listItems().get(0).parametersAsString());
		assertEquals(9, lists.get(0).actualEndLineNumber());
		Table table = scenario.collect(Table.class).get(0);
		assertEquals("Discount Rules", table.getTableName());
		// The "?" in "discount?" marks column 1 as a verification column.
		assertTrue(table.getHeader().isVerificationColumn(table.header().get(1)));
		assertEquals("5", table.getRows().get(0).getTextAt(1));
		assertEquals("[product]", scenario.collectDynamicParameters().toString());
		assertEquals("Lookup Workflow:", scenario.getCurrentWorkFlowTitle(12).text());
		assertNull(scenario.getCurrentWorkFlowTitle(4));
		assertFalse(scenario.isManual());
		assertTrue(scenario.isAtPrecondition(TEXT.indexOf("bob")));
		assertEquals("Application is running with user \"bob\"", scenario.renameableText(TEXT.indexOf("bob")));
		assertEquals("search for <product>", scenario.renameableText(TEXT.indexOf("search")));
	}

	private java.util.List<Integer> startLines() {
		java.util.List<Integer> lines = new ArrayList<Integer>();
		for (com.thoughtworks.twist.core.elements.Element element : scenario.elements()) {
			lines.add(element.actualStartLineNumber());
		}
		return lines;
	}

	private String texts(java.util.List<? extends com.thoughtworks.twist.core.fragments.Fragment> fragments) {
		java.util.List<String> texts = new ArrayList<String>();
		for (com.thoughtworks.twist.core.fragments.Fragment fragment : fragments) {
			texts.add(fragment.visibleText());
		}
		return texts.toString();
	}

	@Test
	public void visualTextHidesMarkupAndOffsetsMapBothWays() {
		String[] shown = scenario.text().split("\n", -1);
		// The heading shows without "h1.", keeping the space after it.
		assertEquals(" Customer login", shown[0]);
		// The bold markers are hidden.
		assertEquals("Users must log in before anything else.", shown[4]);
		assertEquals("enter user name \"bob\" and password \"secret\"", shown[7]);
		// A commented-out step hides its "//# " as well.
		assertEquals("verify greeting is \"Hello bob\"", shown[9]);
		int step = TEXT.indexOf("# press");
		int visualStep = scenario.text().indexOf("press login");
		// The "#" and the space after it show where the step's text starts.
		assertEquals(visualStep, scenario.toVisualOffset(step));
		assertEquals(visualStep, scenario.toVisualOffset(step + 1));
		// Mapping back lands on the step's text, 2 past the "#".
		assertEquals(step + 2, scenario.toActualOffset(visualStep));
		assertEquals(TEXT.indexOf("anything"), scenario.toActualOffset(scenario.text().indexOf("anything")));
		assertEquals(TEXT.indexOf("greeting"), scenario.toActualOffset(scenario.text().indexOf("greeting")));
		// The end of the visible text maps to the end of the file.
		assertEquals(TEXT.length(), scenario.toActualOffset(scenario.text().length()));
		assertEquals(8, scenario.actualLineAtActualOffset(step));
		assertEquals(step, scenario.actualOffsetAtActualLine(8));
		assertEquals(8, scenario.visualLineAtActualOffset(step + 3));
		assertEquals(visualStep, scenario.visualOffsetAtVisualLine(8));
		assertEquals("press login", scenario.visualTextAtVisualLine(8));
		// 16 visual lines for 16 file lines, because hiding markup never removes a line; the same
		// holds for the line numbers below.
		assertEquals(16, scenario.visualLineCount());
		assertEquals(12, scenario.toVisualLineNumber(12));
		assertEquals(12, scenario.toActualLineNumber(12));
		assertEquals(TEXT.indexOf("# enter"), scenario.actualStartOfLineFor(TEXT.indexOf("user name")));
		assertEquals(TEXT.indexOf("\n# press"), scenario.actualEndOfLineFor(TEXT.indexOf("user name"), 20));
		assertEquals(3, scenario.linesInRange(TEXT.indexOf("enter"), TEXT.indexOf("verify") - TEXT.indexOf("enter")).getLines().size());
	}

	@Test
	public void processorIsCalledBackInDocumentOrder() {
		final java.util.List<String> calls = new ArrayList<String>();
		scenario.process(new DefaultElementProcessor() {
			public void startScenario(Scenario s) {
				calls.add("start");
			}

			public void comment(int line, Comment comment) {
				calls.add("comment " + line + "-" + comment.actualEndLineNumber());
			}

			public void headerLine(int offset, Heading heading) {
				calls.add("heading " + offset);
			}

			public void tagElement(int offset, TagElement tags) {
				calls.add("tags " + offset);
			}

			public void preconditions(int line, PreconditionElement element) {
				calls.add("context " + line);
			}

			public void startAttribute(int offset, Attribute start) {
				calls.add("start " + start.markupText() + " " + offset);
			}

			public void endAttribute(int offset, Attribute stop) {
				calls.add("end " + stop.markupText() + " " + offset);
			}

			public void list(int line, List list) {
				calls.add("list " + line);
			}

			public void workflowTitle(int offset, WorkflowTitle title) {
				calls.add("title " + title.text());
			}

			public void listItem(int offset, ListItem item) {
				calls.add("item " + offset);
			}

			public void parameter(int offset, Parameter parameter) {
				calls.add("parameter " + parameter.value() + " " + offset);
			}

			public void table(int offset, Table table) {
				calls.add("table " + offset);
			}
		});
		String text = scenario.text();
		int anything = text.indexOf("anything");
		int enter = text.indexOf("enter user");
		// Offsets are visual, lines are file lines. The bold span is 8 long, the length of
		// "anything". A parameter's offset is its opening quote: 16 characters of "enter user name
		// " put "bob" at 16, and "secret" follows at 35. The commented step's parameter is
		// reported too.
		assertEquals(Arrays.asList("start", "comment 0-0", "heading 0", "tags " + text.indexOf("Tags"), "context 2", "comment 3-5", "start * "
				+ anything, "end * " + (anything + 8), "list 6", "title Login Workflow:", "item " + enter, "parameter bob " + (enter + 16),
				"parameter secret " + (enter + 35), "item " + text.indexOf("press"), "item " + text.indexOf("verify"), "parameter Hello bob "
						+ text.indexOf("\"Hello"), "comment 10-10", "list 11", "title Lookup Workflow:", "item " + text.indexOf("search"),
				"parameter product " + text.indexOf("\"product"), "table " + text.indexOf("Discount")), calls);

		final java.util.List<String> line = new ArrayList<String>();
		scenario.processLine(text.indexOf("search"), new DefaultElementProcessor() {
			public void list(int actualLine, List list) {
				line.add("list " + actualLine);
			}

			public void listItem(int offset, ListItem item) {
				line.add("item " + item.text());
			}

			public void word(int offset, Word word) {
				line.add(word.visibleText());
			}
		});
		// list() gets the processed line, 12, rather than the list's start at 11. Only words are
		// collected, so "product" is missing.
		assertEquals(Arrays.asList("list 12", "item search for \"product\"", "search", "for"), line);
	}

	@Test
	public void dataTableRowGivesTheDynamicValues() {
		// Selects row 2; every dynamic parameter then looks up "tea".
		scenario.selectDataTableRow(2, new ParameterLookup() {
			public String lookup(String parameterName) {
				return "tea";
			}
		});
		assertEquals(2, scenario.getSelectedIndex());
		// The selected row changes only what is shown: the markup still holds <product>.
		assertEquals("search for \"tea\"", scenario.visualTextAtVisualLine(12));
		assertEquals(TEXT, scenario.markedupText());
	}
}
