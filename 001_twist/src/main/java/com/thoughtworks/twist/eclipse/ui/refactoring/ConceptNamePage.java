/*
 * A wizard page for naming a concept extracted from selected steps. It builds a two-column form: a
 * RephraseTextComponent for the new name, a read-only list of the selected steps with syntax
 * styling, a link shown only when commented steps are selected, and closing notes. The page is
 * also the component's ValidationCallback. moveToValid stores the name, marks the model valid and
 * completes the page. handleFailure shows the message, marks the model in error and leaves the
 * page incomplete. The page starts incomplete, so the wizard cannot finish until the component
 * reports a valid name.
 */
package com.thoughtworks.twist.eclipse.ui.refactoring;

import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.CommentedListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.parser.SimpleListItemParser;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RenameDialogStrategy;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseTextComponent;
import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;
import com.thoughtworks.twist.eclipse.ui.styles.RenameLineStyleModel;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;

public class ConceptNamePage extends WizardPage implements RephraseTextComponent.ValidationCallback {

	private RephraseTextComponent rephraseTextComponent;
	private RenameDialogStrategy renameStrategy;
	private ExtractConceptModel model;

	public ConceptNamePage(RenameDialogStrategy renaStrategy, ExtractConceptModel model) {
		super("Extract Concept");
		this.renameStrategy = renaStrategy;
		this.model = model;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout(2, false));
		// Created with empty text and this page as callback; it must exist before
		// createRephraseEditor and setFocus use it.
		rephraseTextComponent = new RephraseTextComponent("", renameStrategy, this);
		setMessage("Extract selected steps to a Concept");
		setTitle("Extract Concept");
		// Call order sets the row order in the two-column grid: editor, step list, optional
		// warning, notes.
		createRephraseEditor(model.getParametersInExtractedSteps(), composite);
		createInfo(composite);
		showWarningIfCommentedStepsAreSelected(composite);
		createNote(composite);

		rephraseTextComponent.setFocus();
		// Puts the model in its error state and marks the page incomplete until a valid name
		// arrives.
		disableOKButton();
		setControl(composite);
		// Runs after setControl because it attaches help to getControl().
		hookHelpSystem();
	}

	private void hookHelpSystem() {
		TwistHelpSystem.setHelp(getControl(), "com.thoughtworks.twist.help.wizard_extract_concept");
	}

	private void createNote(Composite composite) {
		Label noteLabel = new Label(composite, SWT.NONE);
		noteLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		noteLabel.setText("Note :");
		createBulletedLabel(composite, " On extraction, changes will be made across multiple scenarios and/or concepts.");
		createBulletedLabel(composite, " You can undo the changes by selecting Edit -> Undo.");
	}

	private boolean commentedStepsSelected() {
		// Returns true on the first CommentedListItem; an empty selection gives false.
		for (ListItem listItem : model.stepsExtracted()) {
			if (listItem instanceof CommentedListItem)
				return true;
		}
		return false;
	}

	private void createBulletedLabel(Composite composite, String message) {
		Label warningLabel = new Label(composite, SWT.WRAP);
		warningLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		warningLabel.setText(new StringBuilder("\t").append("\u2022").append(message).toString());
	}

	private void createRephraseEditor(List<Parameter> parameterList, Composite composite) {
		Label label = new Label(composite, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.verticalAlignment = SWT.CENTER;
		label.setLayoutData(gd);
		label.setText("New &concept:");
		rephraseTextComponent.createStyledText(composite, parameterList);
		rephraseTextComponent.hookListeners();
	}

	private void createInfo(Composite composite) {
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		// Starts at length 0; the modify listener stretches it over the whole text on every
		// change.
		final StyleRange styleRange = new StyleRange(0, 0, Display.getCurrent().getSystemColor(SWT.COLOR_BLACK), null, SWT.NORMAL);
		final StyledText styledText = new StyledText(composite, SWT.BORDER | SWT.V_SCROLL);
		styledText.setLayoutData(gd);
		styledText.setEditable(false);
		styledText.setCaret(null);

		List<String> steps = model.stepsAsStringList();
		// Every step, the last included, is followed by the platform line delimiter, e.g. "a" and
		// "b" give "a\nb\n" on Unix.
		String allSteps = "";
		for (String step : steps) {
			allSteps = allSteps + step + NewLine.platformDelimiter();
		}
		// This local shadows the model field inside this method and its listener.
		final RenameLineStyleModel model = new RenameLineStyleModel(styledText, null);

		styledText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// First resets all text to plain black, then lets RenameLineStyleModel apply
				// styles from the parsed text.
				styleRange.length = styledText.getText().length();
				styledText.setStyleRange(styleRange);
				model.applyStyle(new SimpleListItemParser().parseSimpleListItem(styledText.getText()));
			}
		});

		// Set after the listener is added, so the initial text is styled too.
		styledText.setText(allSteps);
	}

	private void showWarningIfCommentedStepsAreSelected(Composite composite) {
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		if (commentedStepsSelected()) {
			Link link = new Link(composite, SWT.NONE);
			link.setLayoutData(gd);
			link.setForeground(PluginRegistry.getColor("INFO"));
			String message = "<A>Disabled workflow steps will be enabled inside the concept</A>" + NewLine.platformDelimiter();
			link.setText(message);
			link.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					// Default selection (e.g. Enter) acts like a click and opens the same help
					// page.
					widgetSelected(e);
				}

				public void widgetSelected(SelectionEvent e) {
					PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/com.thoughtworks.twist.help/html/how_do_i_disable_or_enable_execution_of_a_workflow_step.html");
				}
			});
		}
	}

	public void moveToValid() {
		// Stores the component's current sentence before the model is marked valid.
		this.model.setConceptName(this.rephraseTextComponent.sentenceText());
		model.valid();
		setErrorMessage(null);
		setPageComplete(true);
	}

	public void handleFailure(String message) {
		setErrorMessage(message);
		handleError();
	}

	private void handleError() {
		model.error();
		setPageComplete(false);
	}

	/**
	 * Info messages from the component are ignored.
	 */
	public void handleInfo(String message) {
		//no-op
	}

	/**
	 * Same effect as a failure, but without an error message.
	 */
	public void disableOKButton() {
		handleError();
	}

	@Override
	public IWizardPage getNextPage() {
		return super.getNextPage();
	}

	@Override
	public void performHelp() {
		EclipseUtil.performHelp("com.thoughtworks.twist.help.wizard_extract_concept");
	}
}
