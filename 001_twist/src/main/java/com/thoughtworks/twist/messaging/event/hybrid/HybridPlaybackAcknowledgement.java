package com.thoughtworks.twist.messaging.event.hybrid;

import com.thoughtworks.twist.core.execution.ManualSteps;
import com.thoughtworks.twist.core.execution.ScenarioCollection;
import com.thoughtworks.twist.core.execution.ScenarioExecutor;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.execution.hybrid.HybridExecutionStepResults;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.messaging.EditorConnection;
import com.thoughtworks.twist.messaging.event.PlaybackAcknowledgement;
import com.thoughtworks.twist.messaging.event.ShutdownStrategy;

import java.io.File;
import java.lang.reflect.Method;

import org.springframework.beans.factory.BeanFactory;

/**
 * The playback of a run started from the IDE, whose editor service has a user at hand to answer
 * the manual (hybrid) steps of automated scenarios: a step that binds to no method, or a context
 * without a fixture, is asked of the IDE by the name of the HybridExecutionListener method, and the
 * user's HybridExecutionStepResults come back as its result.
 */
public class HybridPlaybackAcknowledgement extends PlaybackAcknowledgement {
	private static final long serialVersionUID = 1L;

	public HybridPlaybackAcknowledgement(File exclusionFile, ShutdownStrategy shutdownStrategy, ScenarioCollection scenarios) {
		super(exclusionFile, shutdownStrategy, scenarios);
	}

	@Override
	public void execute(TestListener listener, EditorConnection editor) {
		// The same scenarios as the base class; only manual steps differ.
		new ScenarioExecutor(listener, scenarios, new AskTheIde(editor)).execute();
	}

	private static class AskTheIde implements ManualSteps {
		private final EditorConnection editor;

		AskTheIde(EditorConnection editor) {
			this.editor = editor;
		}

		public boolean isManual(int line, ListItem step, Method method) {
			// Unlike a recording, no line is forced to be manual.
			return method == null;
		}

		public boolean execute(int line, ListItem step, TestListener listener, BeanFactory beans) {
			// Blocks until the IDE answers. A reply that is not HybridExecutionStepResults throws
			// ClassCastException.
			HybridExecutionStepResults results = ask("readyForHybridStep");
			results.report(listener);
			// Tells the IDE whether the scenario stops here; false from execute stops it.
			editor.send(results.shouldStopScenario() ? "hybridStepAborted" : "hybridStepCompleted");
			return !results.shouldStopScenario();
		}

		public boolean setsUpContexts() {
			// True, so each context without a fixture goes to setUp.
			return true;
		}

		public boolean setUp(TestListener listener) {
			// A context's results are not reported; only whether to stop counts.
			HybridExecutionStepResults results = ask("readyForHybridPreconditionStep");
			editor.send("hybridPreconditionStepCompleted");
			return !results.shouldStopScenario();
		}

		/**
		 * Request and reply alternate on one connection, so nothing else may be received while
		 * waiting.
		 */
		private HybridExecutionStepResults ask(String request) {
			editor.send(request);
			return (HybridExecutionStepResults) editor.receive();
		}
	}
}
