package com.thoughtworks.twist.core;

/**
 * Applies a change of a whole scenario, such as marking it manual, to the scenario and to the
 * document or file it was read from.
 */
public class ScenarioModifier {
	private final Scenario scenario;
	private final DocumentModifier modifier;

	public ScenarioModifier(Scenario scenario, DocumentModifier modifier) {
		this.scenario = scenario;
		this.modifier = modifier;
	}

	public void modifyScenario(ScenarioModificationAction action) {
		// The modifier is set first so that the action's changes are written through it and not to
		// an earlier document.
		scenario.setDocumentModifier(modifier);
		action.run(scenario);
	}
}
