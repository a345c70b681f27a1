package com.thoughtworks.twist.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.line.WorkflowTitle;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class OffsetTest {
	private final NewLine newLine = NewLine.lineDelimiter("a\r\nb");
	// Shown: "Login Workflow:", "enter \"bob\"", "press \"key\"" - file: "# enter \"bob\"", "#press <key>".
	private final List<Line> lines = Arrays.<Line> asList(new WorkflowTitle("Login Workflow:"), new SimpleListItem("# enter \"bob\""),
			new SimpleListItem("#press <key>"));

	@Test
	public void newLineIsTheFirstDelimiterOfTheTextOrThePlatformOne() {
		// The first delimiter in the text wins, even when another kind follows it.
		assertEquals("\r\n", newLine.text());
		assertEquals("\n", NewLine.lineDelimiter("a\nb\r\n").text());
		assertEquals("\r", NewLine.lineDelimiter("a\rb").toString());
		// Text with no delimiter falls back to the platform's separator.
		assertEquals(System.lineSeparator(), NewLine.lineDelimiter("one line").text());
		assertEquals(NewLine.platformDelimiter(), NewLine.getPlatformDefault().text());
	}

	@Test
	public void visualOffsetMapsPastHiddenMarkupToTheFile() {
		// The visible title, 15 characters, plus "\r\n" puts "enter" at 17; its line ends at 17 +
		// 11 = 28.
		VisualOffset enter = new VisualOffset(17, lines, newLine);
		assertEquals(1, enter.toLineNumber());
		assertEquals(28, enter.endOfLine().offset());
		ActualOffset actual = enter.toActualOffset();
		// In the file the hidden "# " comes first, so "enter" is at 17 + 2 = 19 and the line ends
		// at 17 + 13 = 30.
		assertEquals(19, actual.offset());
		assertEquals(1, actual.toLineNumber());
		assertSame(lines.get(1), actual.line());
		assertEquals(17, actual.startOfLine().offset());
		assertEquals(30, actual.endOfLine().offset());
		// The "k" of "key" shows at 37; in the file it is at 40, inside <key>.
		assertEquals(40, new VisualOffset(37, lines, newLine).toActualOffset().offset());
	}

	@Test
	public void visualOffsetsCompareByPositionAndLine() {
		VisualOffset title = new VisualOffset(3, lines, newLine);
		VisualOffset endOfTitle = new VisualOffset(15, lines, newLine);
		assertTrue(title.isOnSameLine(endOfTitle));
		assertTrue(title.isBefore(endOfTitle));
		// 15 is the end of the title line, while 17 is past the "\r\n", at the start of the next
		// line.
		assertFalse(endOfTitle.isOnSameLine(new VisualOffset(17, lines, newLine)));
		// Bounds count as within, so 3 lies in 0..3.
		assertTrue(title.isWithinOrAtBoundary(0, 3));
		assertFalse(title.isWithinOrAtBoundary(4, 9));
	}
}
