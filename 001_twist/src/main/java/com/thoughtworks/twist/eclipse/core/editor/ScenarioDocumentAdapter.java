/*
 * Connects a Scenario model to a StyledText widget and to an Eclipse master document. The widget
 * reads visual text through the IDocumentAdapter methods, which all go to the scenario. Keystrokes
 * reach verifyText and pass through the current edit strategy; an accepted auto edit is written to
 * the master in markup offsets, applied to the scenario, revalidated and copied into the slave.
 * Edits made to the master elsewhere reach ScenarioMasterDocumentListener and update the scenario
 * the same way. setDocument must run with a non-null slave first, because it binds the master, its
 * listener and the scenario that every other method uses.
 */
package com.thoughtworks.twist.eclipse.core.editor;

import com.thoughtworks.twist.core.AutoEditAction;
import com.thoughtworks.twist.core.DocumentModifier;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.core.TextListener;
import com.thoughtworks.twist.core.ValidationListener;
import com.thoughtworks.twist.core.exception.ScenarioModificationException;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.validation.ValidationModel;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.widgets.BulkChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentAdapter;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ISlaveDocumentManager;
import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

public class ScenarioDocumentAdapter implements IDocumentAdapter, TextListener, VerifyListener, WidgetAdapter,
		DocumentModifier {
	/**
	 * The model behind every widget query. setDocument takes it from the manager, and setText
	 * swaps in a freshly parsed one.
	 */
	private Scenario scenario;

	/**
	 * StyledText listeners told about scenario text changes. addTextChangeListener skips
	 * duplicates, and cleanup empties the list.
	 */
	private final List<TextChangeListener> listeners = new ArrayList<TextChangeListener>();

	private final ISlaveDocumentManager manager;

	/**
	 * Stores its collaborators but attaches to nothing; master, slave, listener and scenario stay
	 * null until setDocument.
	 */
	public ScenarioDocumentAdapter(ISlaveDocumentManager manager, Editor editor, RuntimeLanguage runtime,
			ValidationModel validationModel) {
		this.manager = manager;
		this.editor = editor;
		this.runtime = runtime;
		this.validationModel = validationModel;
	}

	private IDocument master;

	/**
	 * False only while modifyMasterDocument writes to the master. The master listener then returns
	 * early, so this adapter's own edit is not applied to the scenario a second time.
	 */
	private boolean shouldNotify = true;

	/**
	 * Flipped rather than set by toggleStyledTextNotification, so it is only correct when turned
	 * off and back on in pairs.
	 */
	private boolean shouldNotifyStyledText = true;

	private ScenarioMasterDocumentListener listener;

	private Editor editor;

	private IDocument slave;

	private void initializeScenario() {
		// Assumes the manager is a ScenarioSlaveDocumentManager; any other ISlaveDocumentManager
		// throws ClassCastException here. The scenario was parsed from the master in
		// createSlaveDocument.
		scenario = ((ScenarioSlaveDocumentManager)manager).scenario();
		addScenarioListeners();
	}

	private void addScenarioListeners() {
		scenario.addTextListener(this);
		scenario.setDocumentModifier(this);
	}

	/**
	 * A null slave detaches the adapter. Otherwise the order matters: the master is found from the
	 * slave, the listener is registered, the scenario is bound, and it is then validated so
	 * problems exist before any marker refresh.
	 */
	public void setDocument(IDocument slave) {
		if (slave == null) {
			cleanup();
			return;
		}
		this.slave = slave;
		this.master = manager.getMasterDocument(slave);
		listener = new ScenarioMasterDocumentListener();
		master.addDocumentListener(listener);
		initializeScenario();
		validate();
	}

	private void parse(String text) {
		// Removes listeners from the old scenario before replacing it, so the discarded scenario
		// stops calling back into this adapter. The editor, widget and master listeners are kept.
		if (scenario != null) {
			scenario.removeTextListener(this);
		}
		scenario = new ScenarioParser().parse(text, new ExtractedConceptUIProvider(editor.getProject()));
		addScenarioListeners();
	}

	private void cleanup() {
		if (scenario != null) {
			scenario.removeTextListener(this);
		}
		if (master != null) {
			master.removeDocumentListener(listener);
		}
		listeners.clear();
		editor = null;
	}

	/**
	 * Repeated registrations are ignored, so one listener never gets the same event twice.
	 */
	public void addTextChangeListener(TextChangeListener listener) {
		if (listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
	}

	public int getCharCount() {
		return scenario.visualCharacterCount();
	}

	public String getLine(int lineIndex) {
		return scenario.visualTextAtVisualLine(lineIndex);
	}

	/**
	 * Offsets past the end are clamped to the visual length. With 10 visual characters, offset 15
	 * becomes 10 and the line holding the end position is returned.
	 */
	public int getLineAtOffset(int offset) {
		int visualCharacterCount = scenario.visualCharacterCount();
		if (offset > visualCharacterCount) {
			offset = visualCharacterCount;
		}
		return scenario.visualLineAtVisualOffset(offset);
	}

	public int getLineCount() {
		return scenario.visualLineCount();
	}

	public String getLineDelimiter() {
		return scenario.lineDelimiter();
	}

	public int getOffsetAtLine(int lineIndex) {
		return scenario.visualOffsetAtVisualLine(lineIndex);
	}

	public String getTextRange(int visualStartOffset, int length) {
		return scenario.visualTextRange(visualStartOffset, length);
	}

	public void removeTextChangeListener(TextChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The widget supplies visual offsets; the scenario maps them onto its markup itself.
	 */
	public void replaceTextRange(int visualStart, int replaceLength, String text) {
		scenario.replaceTextRange(visualStart, replaceLength, text, new ExtractedConceptUIProvider(editor.getProject()));
	}

	/**
	 * Uses the runtime and model given to the constructor or to initialize. No callback is passed,
	 * so problems are read back later through scenario.problems().
	 */
	void validate() {
		scenario.validate(runtime, validationModel, ValidationListener.NONE);
	}

	private void notifyMarkerChanges() {
		for (BulkChangeListener changeListener : bulkChangeListeners) {
			changeListener.markersChanged(scenario.problems());
		}
	}

	private class ScenarioMasterDocumentListener implements IDocumentListener {

		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		/**
		 * The flag is set before the scenario changes, so scenario callbacks that call modify
		 * during this update return without writing to the master. The event holds master (markup)
		 * offsets. The slave is rebuilt from the scenario text before bulk listeners hear about
		 * the change.
		 */
		public void documentChanged(DocumentEvent event) {
			if (!shouldNotify) {
				return;
			}
			documentChanged = true;
			scenario.replaceMarkupTextRange(event.fOffset, event.fLength, event.fText, new ExtractedConceptUIProvider(
					editor.getProject()));
			validate();
			slave.set(scenario.text());
			notifyDocumentChanged();
			documentChanged = false;
		}
	}

	/**
	 * BadLocationException becomes an unchecked RuntimeException. The finally block turns
	 * notification back on even when replace fails, so the master listener is not left off.
	 */
	private void modifyMasterDocument(int actualStart, int actualLength, String text) {
		disableNotification();
		try {
			master.replace(actualStart, actualLength, text);
		}
		catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
		finally {
			enableNotification();
		}
	}

	private void disableNotification() {
		shouldNotify = false;
	}

	private void enableNotification() {
		shouldNotify = true;
	}

	public void setText(String text) {
		parse(text);
	}

	/**
	 * Each listener gets an empty TextChangedEvent; the offsets and counts are sent only in
	 * textChanging.
	 */
	public void textChanged(Scenario tableModel, int visualStartOffset, int replaceLineCount, String text,
			int newLineCount, int replaceCharCount, int newCharCount) {
		if (!shouldNotifyStyledText) {
			return;
		}
		for (TextChangeListener listener : listeners) {
			listener.textChanged(new TextChangedEvent(this));
		}
	}

	/**
	 * A new TextChangingEvent is built for each listener, so no listener shares an event object
	 * with another.
	 */
	public void textChanging(Scenario tableModel, int visualStartOffset, int replaceLineCount, String text,
			int newLineCount, int replaceCharCount, int newCharCount) {
		if (!shouldNotifyStyledText) {
			return;
		}
		for (TextChangeListener listener : listeners) {
			listener.textChanging(textChangingEvent(visualStartOffset, replaceLineCount, text, newLineCount,
					replaceCharCount, newCharCount));
		}
	}

	private TextChangingEvent textChangingEvent(int visualStartOffset, int replaceLineCount, String text,
			int newLineCount, int replaceCharCount, int newCharCount) {
		TextChangingEvent event = new TextChangingEvent(this);
		configureEvent(event, visualStartOffset, replaceLineCount, text, newLineCount, replaceCharCount, newCharCount);
		return event;
	}

	private void configureEvent(TextChangingEvent event, int visualStartOffset, int replaceLines, String text,
			int newLines, int replaceCharCount, int newCharCount) {
		event.start = visualStartOffset;
		event.replaceLineCount = replaceLines;
		event.newText = text;
		event.newLineCount = newLines;
		event.replaceCharCount = replaceCharCount;
		event.newCharCount = newCharCount;
	}

	/**
	 * DefaultEditStrategy passes the event to editScenario; DisableEditStrategy rejects every
	 * keystroke.
	 */
	public void verifyText(VerifyEvent e) {
		editStrategy.edit(e);
	}

	/**
	 * start and end are visual widget offsets. Typing "x" over start 4, end 7 asks the scenario to
	 * replace 3 characters with "x". If the scenario refuses, the keystroke is cancelled;
	 * otherwise autoEdit may call back into the action to perform or suppress it.
	 */
	private void editScenario(VerifyEvent e) {
		boolean canEdit = scenario.canEditAt(e.start, e.end - e.start, e.text);
		if (!canEdit) {
			e.doit = false;
			return;
		}
		scenario.autoEdit(e.start, e.end - e.start, e.text, createAutoEditAction(e), runtime.language());
	}

	/**
	 * The providers look up the project through the editor only when they are called, not when the
	 * action is built.
	 */
	private DefaultAutoEditAction createAutoEditAction(final VerifyEvent e) {
		final TwistCorePlugin twistCorePlugin = TwistCorePlugin.getDefault();
		return new DefaultAutoEditAction(createVerifyEventWrapper(e), createScenariosProvider(twistCorePlugin),
				createValidationModelProvider(twistCorePlugin));
	}

	public interface ValidationModelProvider {
		ValidationModel validtionModel();
	}

	private ValidationModelProvider createValidationModelProvider(final TwistCorePlugin twistCorePlugin) {
		final ValidationModelProvider validationModelProvider = new ValidationModelProvider() {
			public ValidationModel validtionModel() {
				return twistCorePlugin.validationModel(project());
			}
		};
		return validationModelProvider;
	}

	public interface ScenariosProvider {
		List<Scenario> scenarios();
	}

	private ScenariosProvider createScenariosProvider(final TwistCorePlugin twistCorePlugin) {
		final ScenariosProvider scenariosProvider = new ScenariosProvider() {
			public List<Scenario> scenarios() {
				return twistCorePlugin.getTwistWorkspace().getScenariosInProject(project());
			}
		};
		return scenariosProvider;
	}

	interface EditStrategy {
		void edit(VerifyEvent e);
	}

	public interface WrapVerifyEvent {
		void doit(boolean b);
	}

	private WrapVerifyEvent createVerifyEventWrapper(final VerifyEvent e) {
		final WrapVerifyEvent wrapVerifyEvent = new WrapVerifyEvent() {
			public void doit(boolean b) {
				e.doit = b;
			}
		};
		return wrapVerifyEvent;
	}

	/**
	 * perform takes markup offsets. It writes the master with notification off, applies the same
	 * edit to the scenario, revalidates and resets the slave text. Then it cancels the original
	 * keystroke so the widget does not apply it again, and finally moves the caret.
	 */
	class DefaultAutoEditAction implements AutoEditAction {
		public void perform(int actualStartOffset, int length, final String text, final int caretPosition) {
			modifyMasterDocument(actualStartOffset, length, text);
			scenario.replaceMarkupTextRange(actualStartOffset, length, text,
					new ExtractedConceptUIProvider(editor.getProject()));
			validate();
			slave.set(scenario.text());
			supress();
			editor.setCaretPosition(caretPosition);
		}

		public void supress() {
			verifyEvent.doit(false);
		}

		/**
		 * Searches the fixtures of every scenario in the project for this list item. An exact key
		 * match wins, then a key with an equal method signature. A null or empty result gives
		 * Fixture.NULL_FIXTURE, never null.
		 */
		public Fixture fixtureFor(ListItem listItem) {
			Scenarios scenarios = new Scenarios(runtime, scenariosProvider.scenarios());
			scenarios.setExtractConceptProvider(new ExtractedConceptUIProvider(editor.getProject()));
			final Map<ListItem, Fixture> fixtureMap = scenarios.collectListItemFixtureCombinationWhichMatch(listItem,
					listItem.text().length(), validationModelProvider.validtionModel());
			Fixture fixture = fixtureFromMap(listItem, fixtureMap);
			if (fixture != null && !fixture.isEmpty()) {
				return fixture;
			}
			return Fixture.NULL_FIXTURE;
		}

		private final WrapVerifyEvent verifyEvent;

		private final ScenariosProvider scenariosProvider;

		private final ValidationModelProvider validationModelProvider;

		public DefaultAutoEditAction(WrapVerifyEvent e, ScenariosProvider scenariosProvider,
				ValidationModelProvider validationModelProvider) {
			this.verifyEvent = e;
			this.scenariosProvider = scenariosProvider;
			this.validationModelProvider = validationModelProvider;
		}

		private Fixture fixtureFromMap(ListItem listItem, Map<ListItem, Fixture> fixtureMap) {
			if (fixtureMap.containsKey(listItem)) {
				return fixtureMap.get(listItem);
			}
			else {
				return findFixtureForFirstMatch(listItem, fixtureMap);
			}
		}

		/**
		 * "First" follows the map's key iteration order. Keys without a method signature are
		 * skipped, and null means no key matched.
		 */
		private Fixture findFixtureForFirstMatch(ListItem listItem, Map<ListItem, Fixture> fixtureMap) {
			for (ListItem foundListItem : fixtureMap.keySet()) {
				if (foundListItem.toMethodSignature(runtime.language()) == null) {
					continue;
				}
				if (foundListItem.toMethodSignature(runtime.language()).equals(
						listItem.toMethodSignature(runtime.language()))) {
					return fixtureMap.get(foundListItem);
				}
			}
			return null;
		}
	}

	private IProject project() {
		return editor.getProject();
	}

	/**
	 * Validates straight away and sends the current problems to every bulk listener, including the
	 * one just added.
	 */
	public void addBulkDocumentChangeListener(BulkChangeListener widget) {
		bulkChangeListeners.add(widget);
		refreshMarkers();
	}

	private final List<BulkChangeListener> bulkChangeListeners = new ArrayList<BulkChangeListener>();

	/**
	 * True only while the master listener applies an outside change; modify checks it.
	 */
	private boolean documentChanged;

	private RuntimeLanguage runtime;

	private ValidationModel validationModel;

	/**
	 * Auto edit is on by default; disableAutoEdit and enableAutoEdit replace this object.
	 */
	private EditStrategy editStrategy = new DefaultEditStrategy();

	public IDocument getDocument() {
		return master;
	}

	/**
	 * Fires documentChanged on bulk listeners, then revalidates and sends the markers.
	 */
	public void refreshWidget() {
		notifyDocumentChanged();
		refreshMarkers();
	}

	public void refreshMarkers() {
		validate();
		notifyMarkerChanges();
	}

	private void notifyDocumentChanged() {
		for (BulkChangeListener listener : bulkChangeListeners) {
			listener.documentChanged();
		}
	}

	void toggleStyledTextNotification() {
		shouldNotifyStyledText = !shouldNotifyStyledText;
	}

	/**
	 * The finally block flips the flag back even if the runnable throws, so the widget is notified
	 * again afterwards.
	 */
	public void performWithoutNotifyingStyledText(Runnable runnable) {
		try {
			toggleStyledTextNotification();
			runnable.run();
		}
		finally {
			toggleStyledTextNotification();
		}
	}

	/**
	 * The scenario calls this as its DocumentModifier. It does nothing while a master change is
	 * being applied, because the scenario already matches the master then. Otherwise it writes the
	 * master without echo, refreshes markers and resyncs the slave text.
	 */
	public void modify(int actualOffset, int length, String replacementText) throws ScenarioModificationException {
		if (documentChanged) {
			return;
		}
		modifyMasterDocument(actualOffset, length, replacementText);
		refreshMarkers();
		slave.set(scenario.text());
	}

	class DefaultEditStrategy implements EditStrategy {
		public void edit(VerifyEvent e) {
			editScenario(e);
		}
	}

	class DisableEditStrategy implements EditStrategy {
		public void edit(VerifyEvent e) {
			e.doit = false;
		}
	}

	public void disableAutoEdit() {
		editStrategy = new DisableEditStrategy();
	}

	public void enableAutoEdit() {
		editStrategy = new DefaultEditStrategy();
	}

	/**
	 * Reports true only while the default strategy is installed.
	 */
	public boolean isEditEnabled() {
		return editStrategy instanceof DefaultEditStrategy;
	}

	public void syncSlaveWithScenario() {
		slave.set(scenario.text());
	}

	/**
	 * Replaces the runtime and validation model used by later validate and autoEdit calls; earlier
	 * results are not recomputed.
	 */
	public void initialize(RuntimeLanguage runtime, ValidationModel validationModel) {
		this.runtime = runtime;
		this.validationModel = validationModel;
	}

}
