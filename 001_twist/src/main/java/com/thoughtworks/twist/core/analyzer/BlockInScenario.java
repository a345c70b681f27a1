package com.thoughtworks.twist.core.analyzer;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.refactoring.ConceptFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Consecutive steps of a workflow of a scenario, from the actual start line up to the end line,
 * which is the line after the block (an extraction replaces up to its start). Blocks of the same
 * scenario file and lines are equal, and sort by scenario path and then from the last block of
 * the file to the first, so that writing a concept step in place of one leaves the lines of those
 * still to come where they were.
 */
public class BlockInScenario implements Comparable<BlockInScenario> {
	private final Scenario scenario;
	private final List workflow;
	private final int startLine;
	private final int endLine;

	public BlockInScenario(Scenario scenario, List workflow, int startLine, int endLine) {
		this.scenario = scenario;
		this.workflow = workflow;
		this.startLine = startLine;
		this.endLine = endLine;
	}

	public Scenario scenario() {
		return scenario;
	}

	public List workflow() {
		return workflow;
	}

	public String scenarioPath() {
		return scenario.getFilePath();
	}

	public int startLine() {
		return startLine;
	}

	public int endLine() {
		return endLine;
	}

	/**
	 * The number of lines after the first: 0 for a block of one step.
	 */
	public int lineCount() {
		return endLine - startLine - 1;
	}

	/**
	 * The block's lines of the scenario, in order.
	 */
	public java.util.List<Line> linesInScenario() {
		// A copy, so callers can change the list without changing the scenario's lines through a
		// subList view.
		return new ArrayList<Line>(scenario.lines().subList(startLine, endLine));
	}

	public boolean contains(BlockInScenario other) {
		// A block contains itself and any block in the same range of the same scenario.
		return sameScenario(other) && startLine <= other.startLine && other.endLine <= endLine;
	}

	public int compareTo(BlockInScenario other) {
		int byPath = path().compareTo(other.path());
		if (byPath != 0) {
			return byPath;
		}
		// Same start: the longer block sorts first. The subtraction cannot overflow, since line
		// numbers are small and not negative.
		return startLine != other.startLine ? other.startLine - startLine : other.endLine - endLine;
	}

	private String path() {
		// A block without a file sorts and hashes as path "", before every block with a file.
		return scenarioPath() == null ? "" : scenarioPath();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BlockInScenario)) {
			return false;
		}
		BlockInScenario other = (BlockInScenario) obj;
		return sameScenario(other) && startLine == other.startLine && endLine == other.endLine;
	}

	/**
	 * Scenarios read again from the same file are the same; text without a file is only itself.
	 */
	private boolean sameScenario(BlockInScenario other) {
		// With no path, only the same Scenario object matches, so text not read from a file never
		// equals another scenario's text.
		return scenarioPath() == null ? scenario == other.scenario : scenarioPath().equals(other.scenarioPath());
	}

	@Override
	public int hashCode() {
		// Equal blocks have the same path and lines, so they hash alike. Blocks without a file
		// differ only by their lines.
		return path().hashCode() * 31 + startLine * 17 + endLine;
	}

	/**
	 * The scenario's name and the first and last lines, counted from 1 as the editor shows them.
	 */
	@Override
	public String toString() {
		return scenario.getName() + " (lines " + (startLine + 1) + " - " + endLine + ")";
	}

	/**
	 * Whether the concept's step can take the place of the block: each step of the block binds to
	 * the fixture that the extracted step in its place binds to, and has the extracted step's
	 * parameters, except those whose values the concept's name takes as its parameters; the block
	 * must pass one value for each of them.
	 */
	public boolean isValidMatch(ConceptFactory conceptFactory, RuntimeLanguage runtime) {
		java.util.List<ListItem> extracted = conceptFactory.steps();
		java.util.List<Line> lines = linesInScenario();
		// Steps are paired by index below, so the counts must match first.
		if (lines.size() != extracted.size()) {
			return false;
		}
		Set<String> conceptParameters = new HashSet<String>();
		// The concept name's parameter values. Steps may pass anything for these, while every
		// other parameter must match the extracted text exactly.
		for (Parameter parameter : new Sentence(conceptFactory.conceptName(), new DefaultParameterLookup()).collect(Parameter.class)) {
			conceptParameters.add(parameter.value());
		}
		Map<String, String> passed = new HashMap<String, String>();
		for (int i = 0; i < lines.size(); i++) {
			// A comment or any other line that is not a step in the block means no match.
			if (!(lines.get(i) instanceof ListItem)) {
				return false;
			}
			ListItem step = (ListItem) lines.get(i);
			ListItem from = extracted.get(i);
			Fixture fixture = workflow.fixtures().fixtureForListItem(step, runtime);
			// With no workflow, the extracted steps bind to NULL_FIXTURE, so only steps that bind
			// to no fixture match.
			Fixture extractedFixture = conceptFactory.workflow() == null ? Fixture.NULL_FIXTURE : conceptFactory.workflow().fixtures()
					.fixtureForListItem(from, runtime);
			if (!fixture.equals(extractedFixture) || step.parameters().size() != from.parameters().size()) {
				return false;
			}
			for (int j = 0; j < from.parameters().size(); j++) {
				Parameter original = from.parameters().get(j);
				String value = step.parameters().get(j).markupText();
				// A parameter the concept does not take must have the same markup as in the
				// extracted step.
				if (!conceptParameters.contains(original.value()) && !original.markupText().equals(value)) {
					return false;
				}
				// A concept parameter must get the same value every time. "bob" in one step and
				// "alice" in a later one for the same parameter means no match.
				if (conceptParameters.contains(original.value()) && passed.containsKey(original.value())
						&& !passed.get(original.value()).equals(value)) {
					return false;
				}
				passed.put(original.value(), value);
			}
		}
		return true;
	}
}
