package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.CircularListItem;
import com.thoughtworks.twist.core.line.ListItem;

/**
 * Told of each problem that validating a scenario finds, at the scenario row and the character
 * offset where it starts.
 */
public interface ValidationListener {
	/**
	 * Ignores every problem, for validations whose findings nothing shows.
	 */
	ValidationListener NONE = new ValidationListener() {
		public void circularReferenceFound(int rowIndex, int startCharOffset, CircularListItem cycle) {
		}

		public void invalidListItem(int rowIndex, int startCharOffset, ListItem listItem) {
		}

		public void invalidParameter(int rowIndex, int startCharOffset, Parameter parameter) {
		}

		public void invalidPrecondition(int rowIndex, int startCharOffset, Precondition precondition) {
		}

		// The only callback without a row index or offset: it gets a message and the row's text
		// instead.
		public void invalidTable(String message, String row) {
		}

		public void listItemNotFound(int rowIndex, int startCharOffset, ListItem listItem) {
		}

		public void preconditionMethodsMissing(int rowIndex, int startCharOffset, Precondition precondition) {
		}

		public void preconditionNotFound(int rowIndex, int startCharOffset, Precondition precondition) {
		}

		// Gets the fixture of the workflow rather than a list item.
		public void unimplementedWorkflow(int rowIndex, int startCharOffset, Fixture fixture) {
		}

		public void workflowTitleNotPresent(int rowIndex, int startCharOffset, ListItem listItem) {
		}
	};

	/**
	 * The cycle is passed as the list item itself rather than as a message.
	 */
	void circularReferenceFound(int rowIndex, int startCharOffset, CircularListItem cycle);

	void invalidListItem(int rowIndex, int startCharOffset, ListItem listItem);

	void invalidParameter(int rowIndex, int startCharOffset, Parameter parameter);

	void invalidPrecondition(int rowIndex, int startCharOffset, Precondition precondition);

	void invalidTable(String message, String row);

	void listItemNotFound(int rowIndex, int startCharOffset, ListItem listItem);

	void preconditionMethodsMissing(int rowIndex, int startCharOffset, Precondition precondition);

	void preconditionNotFound(int rowIndex, int startCharOffset, Precondition precondition);

	void unimplementedWorkflow(int rowIndex, int startCharOffset, Fixture fixture);

	void workflowTitleNotPresent(int rowIndex, int startCharOffset, ListItem listItem);
}
