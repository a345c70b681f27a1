package com.thoughtworks.twist.core.execution.hybrid;

/**
 * Turns the answer in a dialog into the results sent back to the run.
 */
public class HybridExecutionStepResultsFactory {

	public HybridExecutionStepResults create(DialogResult result) {
		// Choice and message are passed on as they are; the dialog result must not be null.
		return new HybridExecutionStepResults(result.choice(), result.message());
	}
}
