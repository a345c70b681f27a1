package com.thoughtworks.twist.core.analyzer;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.elements.List;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds blocks of two or more consecutive steps that occur more than once in the workflows of
 * scenarios: the candidates for extracting a concept. A pattern is left out when it only occurs
 * inside the occurrences of a longer pattern.
 */
public class ScenarioAnalyzer {
	private static final int SMALLEST_BLOCK = 2;
	private final ScenarioStepsCache cache;
	/**
	 * Copy-on-write, so listeners added or removed during an analysis do not disturb the
	 * notification loops, which iterate over a snapshot.
	 */
	private final java.util.List<ScenarioAnalysisProgressListener> listeners = new CopyOnWriteArrayList<ScenarioAnalysisProgressListener>();

	public ScenarioAnalyzer(ScenarioStepsCache cache) {
		this.cache = cache;
	}

	public void addScenarioAnalysisListener(ScenarioAnalysisProgressListener listener) {
		listeners.add(listener);
	}

	public void removeScenarioAnalysisListener(ScenarioAnalysisProgressListener listener) {
		listeners.remove(listener);
	}

	public java.util.List<Steps> analyzeDuplicates(Scenario[] scenarios) {
		for (ScenarioAnalysisProgressListener listener : listeners) {
			listener.begin(scenarios.length);
		}
		// Keyed by the signatures of a block. Linked, so the result keeps the order in which
		// patterns were first met.
		Map<java.util.List<String>, Steps> patterns = new LinkedHashMap<java.util.List<String>, Steps>();
		for (int i = 0; i < scenarios.length; i++) {
			for (List workflow : cache.workflowsIn(scenarios[i])) {
				collectBlocks(scenarios[i], workflow, patterns);
			}
			for (ScenarioAnalysisProgressListener listener : listeners) {
				listener.done(i + 1);
			}
		}
		return duplicates(patterns);
	}

	private void collectBlocks(Scenario scenario, List workflow, Map<java.util.List<String>, Steps> patterns) {
		java.util.List<String> signatures = cache.signaturesIn(workflow);
		for (int start = 0; start < signatures.size(); start++) {
			// Every block of two or more steps: a workflow of n steps gives n(n-1)/2 blocks, so 4
			// steps give 6.
			for (int end = start + SMALLEST_BLOCK; end <= signatures.size(); end++) {
				// A copy, so the map key does not stay a view of the cached signature list.
				java.util.List<String> key = new ArrayList<String>(signatures.subList(start, end));
				Steps pattern = patterns.get(key);
				if (pattern == null) {
					// The first occurrence gives the pattern its steps; later occurrences only add
					// blocks.
					pattern = new Steps(workflow.listItems().subList(start, end), cache);
					patterns.put(key, pattern);
				}
				// The block runs from the actual line of its first step to just past the line of
				// its last step.
				pattern.add(new BlockInScenario(scenario, workflow, ScenarioStepsCache.lineOfStep(workflow, start),
						ScenarioStepsCache.lineOfStep(workflow, end - 1) + 1));
			}
		}
	}

	/**
	 * The patterns found more than once, without those that a pattern one step longer covers with
	 * as many occurrences.
	 */
	private java.util.List<Steps> duplicates(Map<java.util.List<String>, Steps> patterns) {
		Set<Steps> covered = new HashSet<Steps>();
		for (Steps longer : patterns.values()) {
			java.util.List<String> signatures = longer.signatures();
			// Only a pattern of three or more steps has shorter sub-patterns of at least
			// SMALLEST_BLOCK.
			if (signatures.size() > SMALLEST_BLOCK) {
				// The prefix and the suffix one step shorter. Both are in the map, because every
				// sub-block of a collected block was collected too.
				markCovered(patterns.get(signatures.subList(0, signatures.size() - 1)), longer, covered);
				markCovered(patterns.get(signatures.subList(1, signatures.size())), longer, covered);
			}
		}
		java.util.List<Steps> duplicates = new ArrayList<Steps>();
		for (Steps pattern : patterns.values()) {
			// A pattern found in one block only is no duplicate.
			if (pattern.numberOfBlocks() > 1 && !covered.contains(pattern)) {
				duplicates.add(pattern);
			}
		}
		return duplicates;
	}

	private void markCovered(Steps shorter, Steps longer, Set<Steps> covered) {
		// Only a shorter pattern with as many blocks as the longer one can be covered. One with
		// more blocks is always kept.
		if (shorter.numberOfBlocks() != longer.numberOfBlocks()) {
			return;
		}
		for (BlockInScenario block : shorter.scenarioBlocks()) {
			// One block outside every occurrence of the longer pattern is enough to keep the
			// shorter one.
			if (!isInside(block, longer)) {
				return;
			}
		}
		covered.add(shorter);
	}

	private boolean isInside(BlockInScenario block, Steps longer) {
		for (BlockInScenario outer : longer.scenarioBlocks()) {
			if (outer.contains(block)) {
				return true;
			}
		}
		return false;
	}
}
