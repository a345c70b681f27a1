package com.thoughtworks.twist.core.execution;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ErrorInfoTest {

	private ErrorInfo at(int row, int line) {
		ErrorInfo info = new ErrorInfo("row " + row + " line " + line);
		info.setTableRowIndex(row);
		info.setLineNo(line);
		return info;
	}

	@Test
	public void problemsSortByRowThenLineAndUnsetValuesComeFirst() {
		ErrorInfo plain = new ErrorInfo("marked failed");
		// A row index of -1 counts as unset, just like a line number that was never set.
		plain.setTableRowIndex(-1);
		assertFalse(plain.isRowIndexSet());
		assertFalse(plain.isLineNumberSet());
		// Zero is a set value for both the row index and the line number.
		assertTrue(at(0, 0).isRowIndexSet() && at(0, 0).isLineNumberSet());

		List<ErrorInfo> problems = new ArrayList<ErrorInfo>(Arrays.asList(at(1, 2), at(0, 7), plain, at(1, 0)));
		// Unset values sort first, then by row, then by line, so (0, 7) comes before (1, 0).
		Collections.sort(problems);
		assertEquals(Arrays.asList(plain, at(0, 7), at(1, 0), at(1, 2)), problems);
		// Without a throwable there are no trace lines, and the message is the text the ErrorInfo
		// was made with.
		assertArrayEquals(new String[0], plain.getStackTraceElements());
		assertEquals("marked failed", plain.exceptionMessage());
	}

	@Test
	public void throwableGivesKindMessageAndTraceLines() {
		ErrorInfo failed = new ErrorInfo("verify total", new AssertionError("expected 3"));
		// An AssertionError counts as a verification failure; any other throwable counts as an
		// unhandled error.
		assertTrue(failed.isVerificationFailure());
		assertFalse(failed.isUnhandledError());
		assertEquals("expected 3", failed.exceptionMessage());

		ErrorInfo error = new ErrorInfo("open page", new RuntimeException("boom", new IllegalStateException()));
		assertTrue(error.isUnhandledError());
		// The first line gives the class and message, frame lines start with "at ", and a cause
		// with no message gets a bare "Caused by:" line.
		String[] lines = error.getStackTraceElements();
		assertEquals("java.lang.RuntimeException: boom", lines[0]);
		assertTrue(lines[1].startsWith("at " + ErrorInfoTest.class.getName()));
		assertTrue(Arrays.asList(lines).contains("Caused by: java.lang.IllegalStateException"));
	}
}
