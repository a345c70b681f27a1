/*
 * Builds the dialog for rephrasing a workflow step. It adds to a rename dialog the current step,
 * an editor for the new wording that offers the scenario's parameters, and a reset button. Before
 * the dialog shows, it reads the step under the editor's selection, gathers the project's
 * scenarios and asks which concepts contain that step. If any concept does, it adds a warning and
 * a hidden read-only pane. The pane lists each concept with its resolved steps and highlights the
 * matching step. A push button toggles the pane and repacks the shell so the dialog resizes to
 * fit.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.ExtractedConceptCoreProvider;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.parser.SimpleListItemParser;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.ExtractedConceptUIProvider;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RenameDialog;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseResult;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseWorkflowStepStrategy;
import com.thoughtworks.twist.eclipse.core.project.TwistProject;
import com.thoughtworks.twist.eclipse.ui.styles.RenameLineStyleModel;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class RephraseWorkflowStepDialog extends RenameDialog {
	private static final String CURRENT_STEP_LABEL = "Current step:";
	private static final String NEW_STEP_LABEL = "&New step:";
	private static final String LINE_SEPARATOR = "\n";
	private static final String SHOW_CONCEPTS = "Show Concepts >>";
	private static final String HIDE_CONCEPTS = "Hide Concepts <<";
	private static final String WARN_STEP_USED_IN_CONCEPTS = "Warning!!! Some of the concepts use the step";
	private final Editor editor;
	/**
	 * Replaced by setStyleRange before the pane's text is set; the modify listener then stretches
	 * this range over the whole text on every change.
	 */
	private StyleRange styleRange = new StyleRange();

	public RephraseWorkflowStepDialog(final Editor editor, final String name, final String title,
			final RephraseWorkflowStepStrategy rephraseWorkflowStepStrategy, String messageText) {
		super(editor.getSite().getShell(), name, title, rephraseWorkflowStepStrategy, messageText);
		this.editor = editor;
	}

	@Override
	public RephraseResult open() {
		// Narrows the base dialog's result to a RephraseResult for callers.
		return (RephraseResult) super.open();
	}

	@Override
	protected void addComponents() {
		// Components are created in the order they appear in the dialog's grid; focus is set last
		// so typing goes straight into the new-step editor.
		showOriginalStep(CURRENT_STEP_LABEL);
		createRephraseEditor(NEW_STEP_LABEL, editor.getScenario().collectParameters());		
		createInfo();
		createErrorAndWarningLabel();
		rephraseTextComponent.setFocus();
	}

	private void createInfo() {
		Scenarios scenarios = scenarios();
		// Besides the lookup, this installs the UI concept provider on the same Scenarios object
		// that referenceForConcept later queries.
		final Collection<ListItem> conceptsWhichContains = conceptsHavingSelection(scenarios);
		// When no concept contains the step, the dialog gets no warning, button or pane.
		if (conceptsWhichContains.isEmpty()) {
			return;
		}

		showWarningMessage();

		final Button button = new Button(this.dialog, SWT.PUSH);
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.setText(SHOW_CONCEPTS);

		final StyledText styledText = createStyledText();
		// The pane starts hidden, matching the toggle listener's initial show flag of true.
		styledText.setVisible(false);
		populateStyledText(scenarios, conceptsWhichContains, styledText);
		showHideOnButtonClick(button, styledText);

		// Repacks so the shell grows to fit the warning and button added after the base layout.
		packDialog();
	}
	
	@Override
	protected void createAdditionalButtons(Composite buttonComposite) {
		createResetButton(buttonComposite);
	}
	
	private void showHideOnButtonClick(final Button button, final StyledText styledText) {
		button.addSelectionListener(new SelectionListener() {
			// True while the pane is hidden; each click flips it along with the pane's visibility
			// and the button label.
			private boolean show = true;

			public void widgetSelected(SelectionEvent e) {
				if (show) {
					styledText.setVisible(true);
					show = false;
					button.setText(HIDE_CONCEPTS);
				} else {
					styledText.setVisible(false);
					show = true;
					button.setText(SHOW_CONCEPTS);
				}
				packDialog();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	private void packDialog() {
		// Redoes the layout of all nested children with their caches flushed, then packs the shell
		// to its new preferred size so hiding or showing the pane resizes the dialog.
		this.dialog.getShell().layout(true, true);
		this.dialog.getShell().pack(true);
	}

	private void populateStyledText(Scenarios scenarios, final Collection<ListItem> conceptsWhichContains,
			final StyledText styledText) {
		// The listener is attached in setupStyledText before setText, so setting the text fires
		// the base restyle; the highlight runs afterwards so it is not overwritten.
		String allSteps = collectLinesForStyledText(scenarios, conceptsWhichContains);
		setupStyledText(styledText);
		styledText.setText(allSteps);
		styleMatchingLine(styledText);
	}

	/**
	 * For each concept it emits the concept line, each resolved step on its own tab-indented line,
	 * then a blank line. For example, a concept "Login as admin" with steps "Open page" and "Enter
	 * user" gives "Login as admin\n\tOpen page\n\tEnter user\n\n". The concept name already ends
	 * with the separator when it is passed on for step resolution.
	 */
	private String collectLinesForStyledText(Scenarios scenarios, final Collection<ListItem> conceptsWhichContains) {
		String allSteps = "";
		for (ListItem listItem : conceptsWhichContains) {
			String conceptName = referenceForConcept(scenarios, LINE_SEPARATOR, listItem);
			allSteps += conceptName;
			List<ListItem> listOfSteps = getListOfStepsForConcept(conceptName);
			for (ListItem step : listOfSteps) {
				String lineForStep = "\t" + step.text() + LINE_SEPARATOR;
				allSteps += lineForStep;
			}
			allSteps += LINE_SEPARATOR;
		}
		return allSteps;
	}

	private String referenceForConcept(Scenarios scenarios,
			final String lineSeparator, final ListItem listItem) {
		String conceptName;
		// Prefers the text of the first exact match found across the scenarios and falls back to
		// the concept's own text when there is none; either way the separator is appended.
		List<ListItem> references = new ArrayList<ListItem>(scenarios.allUniqueListItemsWhichExactlyMatch(listItem));
		if(references.isEmpty())
			conceptName = listItem.text() + lineSeparator;
		else 
			conceptName = references.get(0).text() + lineSeparator;
		return conceptName;
	}

	private void setupStyledText(final StyledText styledText) {
		// The pane is display-only: it is not editable and has no caret.
		styledText.setEditable(false);
		styledText.setCaret(null);
		// One model is built here and reused by the listener on every text change.
		final RenameLineStyleModel model = new RenameLineStyleModel(styledText, null);
		setStyleRange();

		styledText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The range starts at 0, so setting its length to the full text length gives all
				// text black, normal style before the parameters are restyled on top.
				styleRange.length = styledText.getText().length();
				styledText.setStyleRange(styleRange);
				styleParameters(styledText, model);
			}
		});
	}

	private void styleParameters(final StyledText styledText, final RenameLineStyleModel model) {
		// Parses the pane's whole text as one simple list item and has the model style the
		// parameters it finds.
		model.applyStyle(new SimpleListItemParser().parseSimpleListItem(styledText.getText()));
	}

	private void styleMatchingLine(final StyledText styledText) {
		TwistCorePlugin plugin = TwistCorePlugin.getDefault();
		Language language = plugin.languageFor(editor.getProject());
		// Uses the color registered under "EXECUTION_ERROR" in the plugin's registry together with
		// the project's language to mark the lines matching the selected step.
		Color highlightColor = plugin.getColorRegistry().getColor("EXECUTION_ERROR");
		new HighlightStyleModel(styledText, selectedListItem(), language, highlightColor).applyStyle();
	}

	private List<ListItem> getListOfStepsForConcept(String conceptSentence) {
		ExtractedListItem extractedListItem = new ExtractedListItem(conceptSentence);
		// Steps are resolved through a core concept provider built from the editor's file, split
		// with the same separator that built the pane text.
		ExtractedConceptCoreProvider extractedConceptCoreProvider = new ExtractedConceptCoreProvider(FileUtils.asFile(editor.getFile()));
		extractedListItem.resolveSteps(extractedConceptCoreProvider, LINE_SEPARATOR);
		return extractedListItem.extractedSteps();
	}

	private StyledText createStyledText() {
		final StyledText styledText = new StyledText(this.dialog, SWT.V_SCROLL | SWT.BORDER);
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Spans both grid columns and asks for 500 pixels of width; it fills spare space in both
		// directions and scrolls vertically.
		data.horizontalSpan = 2;
		data.widthHint = 500;
		styledText.setLayoutData(data);
		return styledText;
	}

	private void showWarningMessage() {
		final Label label = new Label(this.dialog, SWT.NONE);
		final GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// Spans both grid columns so the warning sits on its own row.
		data.horizontalSpan = 2;
		label.setLayoutData(data);
		label.setText(WARN_STEP_USED_IN_CONCEPTS);
	}

	private void setStyleRange() {
		// Black foreground, no background and normal font style from offset 0; the length taken
		// from initialText is later overwritten by the modify listener.
		this.styleRange = new StyleRange(0, this.initialText.length(), Display.getCurrent().getSystemColor(SWT.COLOR_BLACK), null, SWT.NORMAL);
	}

	private Collection<ListItem> conceptsHavingSelection(Scenarios scenarios) {
		scenarios.setExtractConceptProvider(new ExtractedConceptUIProvider(editor.getProject()));
		final ListItem currentListItem = selectedListItem();
		Collection<ListItem> conceptsWhichContains = scenarios.allUniqueConceptsWhichContains(currentListItem);
		return conceptsWhichContains;
	}

	private ListItem selectedListItem() {
		Scenario scenario = editor.getScenario();
		// Uses the start of the editor's selected range, which is the caret when nothing is
		// selected, maps it to a visual line and wraps that line's visual text as a list item. It
		// is called once for the concept lookup and again for the highlight, and reads the
		// selection fresh each time.
		final int selectionOffset = editor.getTextViewer().getSelectedRange().x;
		final int selectedLine = scenario.visualLineAtActualOffset(selectionOffset);
		return new SimpleListItem(scenario.visualTextAtVisualLine(selectedLine));
	}

	private Scenarios scenarios() {
		// Builds a new Scenarios from the project that owns the editor's file, using its runtime
		// language and scenario list.
		TwistProject twistProject = TwistCorePlugin.getDefault().getTwistWorkspace().getTwistProject(editor.getFile());
		RuntimeLanguage runtime = twistProject.runtimeLanguage();
		List<Scenario> scenariosList = twistProject.getScenarios();
		Scenarios scenarios = new Scenarios(runtime, scenariosList);
		return scenarios;
	}
}
