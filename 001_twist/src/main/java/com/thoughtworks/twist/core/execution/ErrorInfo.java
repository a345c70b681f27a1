package com.thoughtworks.twist.core.execution;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * What went wrong in a step, a table cell or a run: a message and, when a throwable caused it, its
 * message and stack trace as text (the throwable's class may not exist where the report is shown).
 * The scenario line and the data table row are set once known; problems sort by row, then line.
 */
public class ErrorInfo implements Serializable, Comparable<ErrorInfo> {
	private static final long serialVersionUID = 1L;

	private static final int NOT_SET = -1;

	private final String message;
	private final String exceptionMessage;
	private final String stackTrace;
	private final boolean verificationFailure;
	private final boolean unhandledError;
	private int lineNo = NOT_SET;
	private int tableRowIndex = NOT_SET;
	private int step;

	/**
	 * A failure reported without a throwable, such as a step marked failed by hand.
	 */
	public ErrorInfo(String message) {
		this.message = message;
		this.exceptionMessage = message;
		this.stackTrace = "";
		this.verificationFailure = false;
		this.unhandledError = false;
	}

	/**
	 * An AssertionError is a verification failure; any other throwable is an unhandled error.
	 */
	public ErrorInfo(String message, Throwable cause) {
		this.message = message;
		this.exceptionMessage = cause.getMessage() != null ? cause.getMessage() : cause.toString();
		StringWriter trace = new StringWriter();
		cause.printStackTrace(new PrintWriter(trace));
		this.stackTrace = trace.toString();
		this.verificationFailure = cause instanceof AssertionError;
		this.unhandledError = !verificationFailure;
	}

	public String message() {
		return message;
	}

	public String exceptionMessage() {
		return exceptionMessage;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	/**
	 * The stack trace one line an element, without tabs; none without a throwable.
	 */
	public String[] getStackTraceElements() {
		if (stackTrace.length() == 0)
			return new String[0];
		return stackTrace.replace("\t", "").split("\r?\n");
	}

	public boolean isVerificationFailure() {
		return verificationFailure;
	}

	public boolean isUnhandledError() {
		return unhandledError;
	}

	public void setLineNo(int lineNo) {
		this.lineNo = lineNo;
	}

	public int getLineNo() {
		return lineNo;
	}

	public boolean isLineNumberSet() {
		return lineNo >= 0;
	}

	/**
	 * -1, the row of a scenario that is not table-driven, leaves the row unset.
	 */
	public void setTableRowIndex(int tableRowIndex) {
		this.tableRowIndex = tableRowIndex;
	}

	public int getTableRowIndex() {
		return tableRowIndex;
	}

	public boolean isRowIndexSet() {
		return tableRowIndex >= 0;
	}

	public int compareTo(ErrorInfo other) {
		if (tableRowIndex != other.tableRowIndex)
			return Integer.compare(tableRowIndex, other.tableRowIndex);
		return Integer.compare(lineNo, other.lineNo);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ErrorInfo))
			return false;
		ErrorInfo other = (ErrorInfo) obj;
		return lineNo == other.lineNo && tableRowIndex == other.tableRowIndex && String.valueOf(message).equals(String.valueOf(other.message))
				&& stackTrace.equals(other.stackTrace);
	}

	@Override
	public int hashCode() {
		return String.valueOf(message).hashCode() * 31 + lineNo * 17 + tableRowIndex;
	}

	@Override
	public String toString() {
		return message;
	}

	/**
	 * Which of the steps that one line stands for went wrong: 0 for a plain step, the position of
	 * the step among a concept's steps for a concept. The steps before it ran and passed.
	 */
	public void setStep(int step) {
		this.step = step;
	}

	public boolean errorAt(int step) {
		return this.step == step;
	}

	/**
	 * The problem of the line's step at that position, null if that step did not go wrong.
	 */
	public ErrorInfo getErrorAt(int step) {
		return errorAt(step) ? this : null;
	}

	public boolean hasExecuted(int step) {
		return step < this.step;
	}
}
