package com.thoughtworks.twist.core;

/**
 * A problem that validating a scenario found: its message, the actual line, the actual offset
 * where it starts (for a context, the context's position among the contexts), the length of its
 * markup and the data table row it was found with. Problems with the steps and workflows are
 * shown in the editor's text; those with contexts and tables are shown elsewhere.
 */
public class Problem {
	private final String message;
	private final int line;
	private final int column;
	private final int length;
	/**
	 * -1 when no data table row was selected while the problem was found.
	 */
	private final int scenarioRowIndex;
	private final boolean editorRelated;
	private final boolean unimplemented;

	public Problem(String message, int line, int column, int length, int scenarioRowIndex, boolean editorRelated, boolean unimplemented) {
		this.message = message;
		this.line = line;
		this.column = column;
		this.length = length;
		this.scenarioRowIndex = scenarioRowIndex;
		this.editorRelated = editorRelated;
		this.unimplemented = unimplemented;
	}

	public String getMessage() {
		return message;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public int getLength() {
		return length;
	}

	public int getScenarioRowIndex() {
		return scenarioRowIndex;
	}

	public boolean isEditorRelatedProblem() {
		return editorRelated;
	}

	/**
	 * Whether the problem is a step or workflow that has no fixture code yet, rather than one
	 * written wrongly.
	 */
	public boolean isUnimplemented() {
		return unimplemented;
	}

	/**
	 * The length the problem takes on screen in the scenario, hidden markup left out.
	 */
	public int getProblemLength(Scenario scenario) {
		// Problems outside the editor's text keep their markup length, as they have no visual
		// form.
		if (!editorRelated) {
			return length;
		}
		// Hidden markup inside the range counts for nothing: 6 markup characters with 2 hidden
		// give 4.
		return scenario.toVisualOffset(column + length) - scenario.toVisualOffset(column);
	}

	@Override
	public String toString() {
		return line + ":" + column + " " + message;
	}
}
