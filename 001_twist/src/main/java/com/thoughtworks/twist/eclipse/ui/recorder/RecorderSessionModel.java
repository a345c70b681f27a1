/*
 * Drives one recording session against an editor service. It listens to the service for recording
 * events and to test execution for session start, per-line playback and session end, and reports
 * each to a RecorderModelListener. For each step it decides whether the user runs it manually,
 * records it now, or picks options first. Saving steps sets the fixture on the source modifier
 * and, when the fixture class is not yet implemented, first creates it through a class-creation
 * controller that calls back into this model. A session counts as a quick fix when the line to
 * record is positive and equals the line currently reached; completion then aborts the whole
 * session rather than moving on.
 */
package com.thoughtworks.twist.eclipse.ui.recorder;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.DefaultFixtures;
import com.thoughtworks.twist.core.execution.DefaultTestListener;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.LanguageValidationCallback;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.line.WorkflowTitle;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassAndMethodCreationOperation;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassCreationController;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassCreationModel;
import com.thoughtworks.twist.eclipse.core.code.generation.RecordingSourceModifier;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.ui.execution.RecordingSourceModifierFactory;
import com.thoughtworks.twist.eclipse.ui.recorder.RecorderSessionController.ControllerFactory;
import com.thoughtworks.twist.messaging.service.editor.EditorService;
import com.thoughtworks.twist.recorder.RecordingListener;
import com.thoughtworks.twist.recorder.core.RecordedItem;
import com.thoughtworks.twist.recorder.core.RecordedItemCollection;
import com.thoughtworks.twist.recorder.core.ScriptLineModificationStrategy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IType;

public class RecorderSessionModel implements RecordingListener, ClassAndMethodCreationOperation, RecorderModel {
	private RecorderModelListener modelListener;
	private final EditorService service;
	/**
	 * Set only while recordingCompleted is calling the service, to block re-entry.
	 */
	private boolean notifying = false;
	private final RecordingSourceModifier sourceModifier;
	private final List<Fixture> fixtures;
	/**
	 * The line the user asked to record; values of zero or less never make isQuickFix true.
	 */
	private final int lineNumberBeingRecorded;
	private ClassCreationModel classCreationModel;
	private final IProject project;
	private ListItem currentListItem;
	/**
	 * Null until the first save in this session, and then the fixture chosen last, which drives
	 * the default fixture ordering.
	 */
	private String fixtureName = null;
	private final String recordMode;
	private final WorkflowTitleForListItem workflowTitleForListItem;
	private int currentLineNumber = 0;
	private ScriptLineModificationStrategy scriptLineModificationStrategy;
	/**
	 * True only while startRecording is forwarding to the modifier and the service, so a
	 * recordingStarted event arriving during that window is ignored.
	 */
	private boolean recordingStarted;
	
	/**
	 * Looks up the workflow title that applies to a zero-based line, or returns null when none
	 * applies.
	 */
	public interface WorkflowTitleForListItem {
		WorkflowTitle getWorkFlowsForLine(int lineNumberInZeroBasedIndex);
	}
	
	public RecorderSessionModel(IProject project, EditorService service,
			RecordingSourceModifierFactory sourceModifierFactory,
			List<Fixture> fixtures, int lineNumber, String recordMode,
			WorkflowTitleForListItem workflowTitleForListItem) {
		super();
		this.project = project;
		this.service = service;
		this.fixtures = fixtures;
		lineNumberBeingRecorded = lineNumber;
		this.recordMode = recordMode;
		this.workflowTitleForListItem = workflowTitleForListItem;
		this.sourceModifier = sourceModifierFactory.create();
		// The model subscribes itself to recording events and an ExecutionListener to test events,
		// so both streams reach it once it is constructed.
		service.addRecordingListener(this);
		service.addTestListener(new ExecutionListener(this));
	}

	/**
	 * Re-record mode offers only the fixture that handles the current step; otherwise all known
	 * fixtures are offered, with a default moved to the front.
	 */
	public String[] getFixtureList() {
		if(isRerecordMode()) {
			return getFixtureForCurrentStep();
		} else {
			return getAllFixtures();
		}
	}

	/**
	 * Stores the step's state for later calls, then tells the listener whether to run it manually,
	 * record it, or offer options.
	 */
	public void recordingStarted(ScriptLineModificationStrategy scriptLineModificationStrategy, ListItem listItem, int currentLineNumber) {
		if(!recordingStarted) {
			this.currentListItem = listItem;
			this.currentLineNumber = currentLineNumber;
			this.scriptLineModificationStrategy = scriptLineModificationStrategy;
			determineRecordOptions(listItem, currentLineNumber);
		}
	}
	
	/**
	 * The step state stored by the last recordingStarted is forwarded to both the source modifier
	 * and the service.
	 */
	public void startRecording() {
		recordingStarted  = true;
		sourceModifier.recordingStarted(scriptLineModificationStrategy, currentListItem, currentLineNumber);
		service.recordingStarted(scriptLineModificationStrategy, currentListItem, currentLineNumber);
		recordingStarted  = false;
	}

	public void recordingCompleted() {
		// If service.recordingCompleted leads back into this method on the same thread, the inner
		// call returns without contacting the service again.
		if (!notifying) {
			notifying = true;
			service.recordingCompleted();
			notifying = false;
		}
	}

	public void recordCode(String fixtureName, ControllerFactory controllerFactory) {
		setFixtureName(fixtureName);
		RuntimeLanguage runtimeLanguage = PluginRegistry.getWorkspace().runtimeLanguageFor(project);
		// An implemented fixture completes the step at once; otherwise class creation runs first,
		// and completion follows from createFixtureAndMethods.
		if (!DefaultFixtures.isImplemented(new Fixture(fixtureName), runtimeLanguage)) {
			createFixture(fixtureName, runtimeLanguage, controllerFactory);
		} else {
			notifyRecordingCompleted();
		}
	}

	/**
	 * The UI listener and the source modifier are told first; then a quick fix ends the session,
	 * while any other case reports completion to the service so playback can continue.
	 */
	public void notifyRecordingCompleted() {
		modelListener.recordingCompleted();
		sourceModifier.recordingCompleted();
		if (isQuickFix()) {
			exitRecordingSession();
		} else {
			recordingCompleted();
		}
	}

	public boolean isQuickFix() {
		// Example: lineNumberBeingRecorded 4 and currentLineNumber 4 gives true; 4 and 2, or 0 and
		// 0, give false.
		if(lineNumberBeingRecorded > 0 && lineNumberBeingRecorded == currentLineNumber) {
			return true;
		}
		return false;
	}

	public void record(RecordedItem toRecord) {
		sourceModifier.record(toRecord);
	}

	public void record(RecordedItemCollection toRecord) {
		sourceModifier.record(toRecord);
	}
	
	public void errorInRecording(ErrorInfo errorInfo) {
		sourceModifier.errorInRecording(errorInfo);
	}

	public void setRecordingListener(RecorderModelListener listener) {
		this.modelListener = listener;
	}

	public void setCurrentPlayingStep(LineContent lineContent) {
		modelListener.playingBack(lineContent);
	}
	
	public void isValidClassName(Sentence newClassName, LanguageValidationCallback callback) {
		sourceModifier.language().isValidClassName(newClassName, callback);
	}

	/**
	 * The new fixture is added to the shared list so later getFixtureList calls include it. If
	 * anything here throws a RuntimeException, a class already created is removed via deleteType;
	 * if class creation itself failed, type is still null and nothing is deleted.
	 */
	public void createFixtureAndMethods(String className, String packageName, ClassCreationModel classModel) {
		IType type = null;
		try {
			type = classModel.createWorkFlowFixtureClass(className, packageName);
			Fixture newlyCreatedFixture = new Fixture(fixtureName);
			fixtures.add(newlyCreatedFixture);
			notifyRecordingCompleted();
		} catch (RuntimeException e) {
			if (type != null) classModel.deleteType();
		} 
	}

	public void cancel() {
	}

	public void exitRecordingSession() {
		service.abortRecording();
	}

	/**
	 * Ends the session for a quick fix and otherwise reports completion, without saving anything
	 * through the source modifier.
	 */
	public void cancelRecording() {
		if (isQuickFix()) {
			exitRecordingSession();
		} else {
			recordingCompleted();
		}
	}
	
	public void sessionStarted() {
		modelListener.recordingSessionStarted();
	}
	
	public void sessionEnded() {
		modelListener.recordingSessionEnded();
	}

	/**
	 * Maps test execution events onto session events: start opens the session, each line start
	 * reports playback, and the end closes the session.
	 */
	public class ExecutionListener extends DefaultTestListener {
		private final RecorderSessionModel recorderModel;

		public ExecutionListener(RecorderSessionModel model) {
			this.recorderModel = model;
		}

		public void executionStart(CollectionExecutionInfo scenariosInfo) {
			recorderModel.sessionStarted();
		}
		
		public void lineStart(int lineNumberInZeroBasedIndex,LineContent lineContent) {
			recorderModel.setCurrentPlayingStep(lineContent);
		}
		
		public void executionEnd(long currentTimeMilliseconds) {
			recorderModel.sessionEnded();
		}	
	}

	private void determineRecordOptions(ListItem listItem, int currentLineNumber) {
		if (isBeforeRecordLine(currentLineNumber)) {
			modelListener.manualExecution(listItem);
		} else if (isAtRecordLine(currentLineNumber)) {
			modelListener.recordingStarted(listItem, recordMode);
		} else {
			modelListener.giveRecorderOptions(listItem, recordMode);
		}
	}

	private boolean isAtRecordLine(int currentLineNumber) {
		if(lineNumberBeingRecorded == currentLineNumber) {
			return true;
		}
		return false;
	}

	private boolean isBeforeRecordLine(int currentLineNumber) {
		if(lineNumberBeingRecorded > currentLineNumber) {
			return true;
		}
		return false;
	}

	private void createFixture(String fixtureName, RuntimeLanguage language, ControllerFactory controllerFactory) {
		classCreationModel = new ClassCreationModel(project, language, fixtureName, "Create Workflow fixture");
		ClassCreationController controller = controllerFactory.classCreationController(classCreationModel, this);
		controller.createClass();
	}
	
	/**
	 * Fixture names keep the list's order, except that setRecentlyUsedFixture may move one name to
	 * the front.
	 */
	private String[] getAllFixtures() {
		List<String> fixtureStringList = new ArrayList<String>();
		for (final Fixture fixture : fixtures) {
			fixtureStringList.add(fixture.fixtureName());
		}
		setRecentlyUsedFixture(fixtureStringList);
		return fixtureStringList.toArray(new String[0]);
	}
	
	private String[] getFixtureForCurrentStep() {
		List<String> fixtureStringList = new ArrayList<String>();
		DefaultFixtures defaultFixtures = new DefaultFixtures(fixtures);
		Fixture fixtureForListItem = defaultFixtures.fixtureForListItem(currentListItem, PluginRegistry.getWorkspace().runtimeLanguageFor(project));
		fixtureStringList.add(fixtureForListItem.fixtureName());
		return fixtureStringList.toArray(new String[0]);
	}
	
	private void setRecentlyUsedFixture(List<String> fixtureStringList) {
		WorkflowTitle workFlowsForLine = null;
		if (workflowTitleForListItem != null) workFlowsForLine = workflowTitleForListItem.getWorkFlowsForLine(currentLineNumber);
		// With no lookup, or no workflow title for the current line, the order is left unchanged.
		if (workFlowsForLine == null) return;
		// After a first save, the last-used fixture is preferred; before that, the line's first
		// workflow fixture is used.
		if (fixtureName != null) {
			forSubsequentSteps(fixtureStringList, workFlowsForLine);
		} else {
			setDefaultToFirstFixture(fixtureStringList, workFlowsForLine);
		}
	}

	private void forSubsequentSteps(List<String> fixtureStringList, WorkflowTitle workFlowsForLine) {
		// The last-used fixture becomes the default only if the line's workflow contains it;
		// otherwise the line's first fixture is used.
		if (workFlowsForLine.contains(new Fixture(fixtureName), sourceModifier.language())) {
			setDefaultToRecentlyUsedFixture(fixtureStringList);
		} else {
			setDefaultToFirstFixture(fixtureStringList, workFlowsForLine);
		}
	}

	private void setDefaultToRecentlyUsedFixture(List<String> fixtureStringList) {
		setAppropriateFixtureAsDefaultFirst(fixtureStringList, fixtureName);
	}

	private void setDefaultToFirstFixture(List<String> fixtureStringList, WorkflowTitle workFlowsForLine) {
		List<Fixture> fixturesForLine = workFlowsForLine.fixtures();
		// An empty fixture list for the line leaves the order unchanged.
		if (!fixturesForLine.isEmpty()) {
			setAppropriateFixtureAsDefaultFirst(fixtureStringList, fixturesForLine.get(0).fixtureName());
		}
	}

	private void setAppropriateFixtureAsDefaultFirst(List<String> fixtureStringList, String firstFixtureName) {
		// Removes the first match and inserts the name at index 0. Example: ["A","B","C"] with "C"
		// becomes ["C","A","B"]; a name not in the list is still inserted, so ["A","B"] with "X"
		// becomes ["X","A","B"].
		fixtureStringList.remove(firstFixtureName);
		fixtureStringList.add(0, firstFixtureName);
	}

	/**
	 * The source modifier receives the fixture here, before recordCode decides whether the class
	 * must be created.
	 */
	private void setFixtureName(String fixtureName) {
		this.fixtureName = fixtureName;
		sourceModifier.setFixture(new Fixture(fixtureName));
	}

	public String currentStep() {
		return currentListItem.text();
	}

	public void abortRecording() {
	}

	public boolean isRerecordMode() {
		// True only when recording a quick-fix line and the mode string equals "RE_RECORD_MODE".
		if (isQuickFix() && recordMode.equals("RE_RECORD_MODE")) {
			return true;
		}
		return false;
	}

}
