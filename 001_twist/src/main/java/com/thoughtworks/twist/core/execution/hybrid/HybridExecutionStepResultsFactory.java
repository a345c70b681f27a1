package com.thoughtworks.twist.core.execution.hybrid;

/**
 * Turns the answer in a dialog into the results sent back to the run. Each answer is sent once, so
 * a later dialog closed without an answer sends none.
 */
public class HybridExecutionStepResultsFactory {

	public HybridExecutionStepResults create(DialogResult result) {
		HybridExecutionStepResults results = new HybridExecutionStepResults(result.choice(), result.message());
		result.newScenario();
		return results;
	}
}
