package com.thoughtworks.twist.core.analyzer;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.line.ListItem;

/**
 * Finds where given consecutive steps occur in workflows of scenarios, matching steps by the
 * method they bind to, so the same steps with other parameter values are found too.
 */
public class ScenarioPatternSearch {

	public Steps inScenarios(java.util.List<ListItem> steps, java.util.List<Scenario> scenarios, Language language) {
		ScenarioStepsCache cache = new ScenarioStepsCache(language);
		Steps pattern = new Steps(steps, cache);
		java.util.List<String> wanted = pattern.signatures();
		// An empty pattern comes back without blocks rather than matching at every position.
		if (wanted.isEmpty()) {
			return pattern;
		}
		for (Scenario scenario : scenarios) {
			for (List workflow : cache.workflowsIn(scenario)) {
				java.util.List<String> found = cache.signaturesIn(workflow);
				// Every start where the whole pattern fits. Overlapping occurrences are each
				// added.
				for (int start = 0; start + wanted.size() <= found.size(); start++) {
					if (found.subList(start, start + wanted.size()).equals(wanted)) {
						pattern.add(new BlockInScenario(scenario, workflow, ScenarioStepsCache.lineOfStep(workflow, start),
								ScenarioStepsCache.lineOfStep(workflow, start + wanted.size() - 1) + 1));
					}
				}
			}
		}
		return pattern;
	}
}
