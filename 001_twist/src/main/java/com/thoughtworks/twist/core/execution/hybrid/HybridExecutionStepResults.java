package com.thoughtworks.twist.core.execution.hybrid;

import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.TestListener;

import java.io.Serializable;

/**
 * The user's answer for a manual step or context, sent from the IDE back to the run that waits
 * for it.
 */
public class HybridExecutionStepResults implements Serializable {
	private static final long serialVersionUID = 1L;

	private final DialogResult.Choice choice;
	private final ExecutionStatusMessage message;

	/**
	 * The constructor is package-private, so outside this package results come only from
	 * HybridExecutionStepResultsFactory.
	 */
	HybridExecutionStepResults(DialogResult.Choice choice, ExecutionStatusMessage message) {
		this.choice = choice;
		this.message = message;
	}

	/**
	 * Tells the listener the step's result as if the step had run: a pass, a failure or an error
	 * with the user's comment as its reason. A stopped workflow, or no answer, tells nothing here:
	 * the run aborts the scenario, as it does after a failure.
	 */
	public void report(TestListener listener) {
		// The message must not be null, because every choice reads its line text.
		String text = message.lineContents();
		switch (choice) {
		case PASS:
			listener.pass(text);
			break;
		case FAIL:
			listener.fail(text, new ErrorInfo(message.comment()));
			break;
		case ERROR:
			listener.error(text, new ErrorInfo(message.comment()));
			break;
		default:
			break;
		}
		// The comment is reported after the result, even after a pass; a null or empty comment
		// adds nothing.
		if (message.comment() != null && message.comment().length() > 0) {
			listener.handleComment(message.comment());
		}
	}

	/**
	 * True when the rest of the scenario is not to run.
	 */
	public boolean shouldStopScenario() {
		// Every choice other than PASS stops the scenario, including those that report nothing
		// above.
		return choice != DialogResult.Choice.PASS;
	}
}
