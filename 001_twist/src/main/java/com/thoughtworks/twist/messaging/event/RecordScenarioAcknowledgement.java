package com.thoughtworks.twist.messaging.event;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ManualSteps;
import com.thoughtworks.twist.core.execution.ScenarioCollection;
import com.thoughtworks.twist.core.execution.ScenarioExecutor;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.messaging.Acknowledgment;
import com.thoughtworks.twist.messaging.EditorConnection;
import com.thoughtworks.twist.recorder.RecordingListener;
import com.thoughtworks.twist.recorder.core.ITwistRecorder;
import com.thoughtworks.twist.recorder.core.RecordedItem;
import com.thoughtworks.twist.recorder.core.RecordedItemCollection;
import com.thoughtworks.twist.recorder.core.ScriptLineModificationStrategy;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * Asks the runner to record a scenario: it plays the scenario with the editor's data table row and
 * stops at the record line and at each step that binds to no method. There it tells the editor
 * service recordingStarted with the driver's script strategy, the step and its line, and waits for
 * the IDE: "recordingStarted" has the driver (the bean of the project's Spring context with the
 * given id) record, sending what it records back; "recordingCompleted" ends the step and the run
 * goes on; "abortRecording" ends the run. The record line is 0 to record every unimplemented step;
 * the mode (RECORD_MODE or RE_RECORD_MODE) is the IDE's.
 */
public class RecordScenarioAcknowledgement implements Acknowledgment {
	private static final long serialVersionUID = 1L;

	private final File scenarioFile;
	private final String driverBeanId;
	private final File exclusionFile;
	private final ParameterLookup lookup;
	private final int lineNumber;
	private final String recordMode;

	public RecordScenarioAcknowledgement(File scenarioFile, String driverBeanId, File exclusionFile, ParameterLookup lookup, int lineNumber,
			String recordMode) {
		this.scenarioFile = scenarioFile;
		this.driverBeanId = driverBeanId;
		this.exclusionFile = exclusionFile;
		// A null lookup becomes a default one, so the parse below and the recordingStarted event
		// always have one.
		this.lookup = lookup == null ? new DefaultParameterLookup() : lookup;
		this.lineNumber = lineNumber;
		this.recordMode = recordMode;
	}

	public void execute(TestListener listener, final EditorConnection editor) {
		ScenarioCollection scenario = new ScenarioCollection() {
			public List<Scenario> scenarios() {
				// The file is parsed in the runner when the executor asks, so the path must be
				// readable where the runner runs.
				Scenario scenario = new ScenarioParser().parse(scenarioFile);
				// The scenario's own selected row is selected again with the editor's lookup, so
				// its parameters come from that lookup.
				scenario.selectDataTableRow(scenario.getSelectedIndex(), lookup);
				return Collections.singletonList(scenario);
			}
		};
		new ScenarioExecutor(listener, scenario, new Recording(editor)).execute();
	}

	public ShutdownStrategy shutdownStrategy() {
		// Whatever the caller wants, a recording runner exits its JVM when done.
		return ShutdownStrategy.SYSTEM_EXIT;
	}

	@Override
	public String toString() {
		return recordMode + " of " + scenarioFile + " from line " + lineNumber + " with the driver " + driverBeanId + ", excluding the classes in "
				+ exclusionFile;
	}

	/**
	 * An inner class, as it reads lineNumber, lookup and driverBeanId of the acknowledgment.
	 */
	private class Recording implements ManualSteps {
		private final EditorConnection editor;

		Recording(EditorConnection editor) {
			this.editor = editor;
		}

		public boolean isManual(int line, ListItem step, Method method) {
			// A step with no method always stops here. With a record line of 0 no step line
			// matches, so only unimplemented steps stop.
			return method == null || line == lineNumber;
		}

		/**
		 * Waits for the IDE's commands for the step; the driver records between "recordingStarted"
		 * and the next other command. Ending the recording ends the application under test, which
		 * the later steps of the session still use: it ends only with an aborted session.
		 */
		public boolean execute(int line, ListItem step, TestListener listener, BeanFactory beans) {
			// Looked up for each step from the project's bean factory. A bean that is no
			// ITwistRecorder throws ClassCastException.
			ITwistRecorder recorder = (ITwistRecorder) beans.getBean(driverBeanId);
			// Sent before waiting, so the IDE knows which step and line are recorded. The cast
			// holds for any lookup that came here by serialization.
			editor.send(new RecordingEvent("recordingStarted", recorder.getScriptModificationStrategy(), step.markupText(), (Serializable) lookup,
					line));
			RecordingListener toEditor = new ToEditor(editor);
			boolean recording = false;
			// The loop ends only on a command other than "recordingStarted". A repeated
			// "recordingStarted" while recording adds no second listener and starts nothing again.
			while (true) {
				Object command = editor.receive();
				// Any other command, null included, counts as the end of the step; only
				// "abortRecording" ends the run.
				if (!"recordingStarted".equals(command)) {
					if (recording) {
						// Removed on every end, or the listener would keep forwarding while the
						// next step's recording runs.
						recorder.removeRecordCommandListener(toEditor);
						if ("abortRecording".equals(command))
							recorder.endRecording();
					}
					return !"abortRecording".equals(command);
				}
				if (!recording) {
					// Added before beginRecording so nothing recorded at the very start is lost.
					recorder.addRecordCommandListener(toEditor);
					try {
						recorder.beginRecording();
						// Set only once beginRecording has returned; after a failure the loop
						// waits again, so the IDE can retry or end the step.
						recording = true;
					} catch (RuntimeException e) {
						recorder.removeRecordCommandListener(toEditor);
						editor.send(new RecordingEvent("errorInRecording", new ErrorInfo("Could not start recording " + step.text(), e)));
					}
				}
			}
		}

		/**
		 * setUp below throws, so this must stay false.
		 */
		public boolean setsUpContexts() {
			return false;
		}

		public boolean setUp(TestListener listener) {
			throw new UnsupportedOperationException("A recording sets up no context by hand");
		}
	}

	/**
	 * Sends what the driver records to the editor service.
	 */
	private static class ToEditor implements RecordingListener {
		private static final long serialVersionUID = 1L;
		/**
		 * Transient: a copy made by serialization has no connection and cannot send.
		 */
		private final transient EditorConnection editor;

		ToEditor(EditorConnection editor) {
			this.editor = editor;
		}

		public void recordingStarted(ScriptLineModificationStrategy scriptLineModificationStrategy, ListItem listItem, int lineNumber) {
			// Uses a new DefaultParameterLookup rather than the scenario's, which this static
			// class cannot reach.
			editor.send(new RecordingEvent("recordingStarted", scriptLineModificationStrategy, listItem.markupText(), new DefaultParameterLookup(),
					lineNumber));
		}

		public void record(RecordedItem toRecord) {
			editor.send(new RecordingEvent("record", toRecord));
		}

		public void record(RecordedItemCollection toRecord) {
			editor.send(new RecordingEvent("record", toRecord));
		}

		public void recordingCompleted() {
			editor.send(new RecordingEvent("recordingCompleted"));
		}

		public void abortRecording() {
			editor.send(new RecordingEvent("abortRecording"));
		}

		public void errorInRecording(ErrorInfo errorInfo) {
			editor.send(new RecordingEvent("errorInRecording", errorInfo));
		}
	}
}
