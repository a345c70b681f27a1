/*
 * Mediates between a recording model and the recorder view. It registers itself as the model's
 * listener and turns model events into view calls. It also binds the view's user actions to model
 * operations. A session-start event builds the UI, hooks the actions and opens the dialog. A
 * session-end event closes the view and drops the reference, so view calls after that point have
 * no view to reach. Saving steps hands the model a ControllerFactory bound to the view's shell, so
 * a class-creation dialog can be parented to it.
 */
package com.thoughtworks.twist.eclipse.ui.recorder;

import com.thoughtworks.twist.core.execution.LanguageValidationCallback;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.parser.CommentParser;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassAndMethodCreationOperation;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassCreationController;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassCreationModel;
import com.thoughtworks.twist.eclipse.ui.recorder.RecorderViewActions.ViewAction;

import org.eclipse.swt.widgets.Shell;

public class RecorderSessionController implements RecorderModelListener {
	private final RecorderModel model;
	private RecorderView view;
	private final RecorderViewActions viewActions;
	
	public RecorderSessionController(RecorderModel model, RecorderView recorderView, RecorderViewActions viewActions) {
		this.model = model;
		this.viewActions = viewActions;
		
		// Registration happens before the view field is assigned, so a model that fires an event
		// during this call would find view still null.
		model.setRecordingListener(this);
		this.view = recorderView;
	}

	/**
	 * Shows the step's options first, then switches to recording options and tells the model to
	 * begin recording right away.
	 */
	public void recordingStarted(ListItem listItem, String recordMode) {
		provideRecordingOptionsInternal(listItem, recordMode);
		handleStartRecordingInternal();
	}

	public void manualExecution(ListItem listItem) {
		handleStartManualExecution(listItem.text());
	}

	/**
	 * Only shows the options; recording starts later, when the user fires the start-record action.
	 */
	public void giveRecorderOptions(ListItem listItem, String recordMode) {
		provideRecordingOptionsInternal(listItem, recordMode);
	}
	
	public void recordingSessionStarted() {
		openView();
	}
	
	public void recordingSessionEnded() {
		closeView();
	}
	
	public void playingBack(LineContent lineContent) {
		handlePlayback(lineContent);
	}
	
	public void recordingCompleted() {
		view.recordingSaved();
	}

	private void hookViewActions() {
		// Each handler runs on a view action and forwards to the model or the view; none of them
		// is active until openView calls this method.
		viewActions.onCloseDialog(new ViewAction() {
			public void execute() {
				model.exitRecordingSession();
			}
		});
		
		viewActions.onManualExecutionDone(new ViewAction() {
			public void execute() {
				// The view is told manual execution is done before the model cancels, which either
				// ends the session or reports the step completed.
				view.manualExecDone();
				model.cancelRecording();
			}
		});
		
		viewActions.onStartRecord(new ViewAction() {
			public void execute() {
				handleStartRecordingInternal();
			}
		});
		
		viewActions.onSaveSteps(new ViewAction() {
			public void execute() {
				// The current fixture selection is read when the action fires, and the factory
				// carries the view's shell for any class-creation dialog.
				model.recordCode(view.getSelectedFixtureName(), new ControllerFactory(view.getShell()));
			}
		});
		
		viewActions.onDiscardStep(new ViewAction() {
			public void execute() {
				view.recordingDiscarded();
			}
		});
		
		viewActions.onValidateFixtureName(new ViewAction() {
			public void execute() {
				validateFixtureName();
			}
		});
		
		viewActions.onStartManualExecution(new ViewAction() {
			public void execute() {
				// Takes the step text from the model, whereas the manualExecution event takes it
				// from the list item.
				handleStartManualExecution(model.currentStep());
			}
		});
	}
	
	private void handleStartManualExecution(String currentStep) {
		view.startManualExecution(currentStep);
	}

	private void handleStartRecordingInternal() {
		view.showRecordingOptions();
		model.startRecording();
	}
	
	private void validateFixtureName() {
		String fixtureName = view.getSelectedFixtureName();
		// The fixture name is parsed into a Sentence, the form the language's class-name check
		// expects.
		Sentence className = new CommentParser().parse(fixtureName);
		// The previous error is cleared first, so only a failure reported in this round stays
		// shown.
		view.clearSelectionError();
		model.isValidClassName(className, new LanguageValidationCallback() {
			public void invalidIdentifier(String aText, String aReason) {
				view.fixtureSelectionError("Invalid fixture name \"" + aText
						+ "\" : " + aReason);
			}
		});
	}

	private void provideRecordingOptionsInternal(ListItem listItem, String recordMode) {
		view.showStepOption(listItem.text(), model.getFixtureList(), model.isRerecordMode());
	}

	/**
	 * The UI is initialized, the action handlers are hooked, and only then is the dialog opened.
	 */
	private void openView() {
		view.initializeUI();
		hookViewActions();
		view.openDialog();
	}
	
	private void closeView() {
		view.close();
		view = null;
	}

	private void handlePlayback(LineContent lineContent) {
		view.playingBack(lineContent);
	}
	
	public static class ControllerFactory {
		/**
		 * A factory with no shell, so controllers it creates get a null shell.
		 */
		public static final ControllerFactory NONE = new ControllerFactory(null) {};
		
		private final Shell shell;
		public ControllerFactory(Shell shell) {
			this.shell = shell;
		}
		
		public ClassCreationController classCreationController(ClassCreationModel classCreationModel, ClassAndMethodCreationOperation controller) {
			return new ClassCreationController(classCreationModel, controller, shell);
		}		
		
	}
}
