package com.thoughtworks.twist.core.analyzer;

import com.thoughtworks.twist.core.line.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A pattern of consecutive steps and the blocks of scenarios where it occurs. Patterns whose steps
 * have the same method signatures are equal.
 */
public class Steps {
	private final List<ListItem> steps;
	private final List<String> signatures;
	/**
	 * A linked set: a block added twice counts once, and blocks keep the order in which they were
	 * added.
	 */
	private final Set<BlockInScenario> blocks = new LinkedHashSet<BlockInScenario>();

	public Steps(List<ListItem> steps, ScenarioStepsCache cache) {
		this.steps = new ArrayList<ListItem>(steps);
		// Signatures ignore parameter values, so equal patterns may hold steps with different
		// values; the steps of whichever was created first are kept.
		this.signatures = cache.signaturesOf(steps);
	}

	List<String> signatures() {
		return signatures;
	}

	public void add(BlockInScenario block) {
		blocks.add(block);
	}

	public void addAll(Set<BlockInScenario> occurrences) {
		blocks.addAll(occurrences);
	}

	public Set<BlockInScenario> scenarioBlocks() {
		return Collections.unmodifiableSet(blocks);
	}

	public int numberOfBlocks() {
		return blocks.size();
	}

	/**
	 * The number of steps in the pattern.
	 */
	public int size() {
		return steps.size();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality ignores blocks and step text. The pattern map and covered set in
		// ScenarioAnalyzer depend on this.
		return obj instanceof Steps && ((Steps) obj).signatures.equals(signatures);
	}

	@Override
	public int hashCode() {
		return signatures.hashCode();
	}

	/**
	 * The steps as the editor shows them, one a line.
	 */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (ListItem step : steps) {
			text.append(text.length() == 0 ? "" : "\n").append(step.text().trim());
		}
		return text.toString();
	}
}
