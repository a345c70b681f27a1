package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.parser.SimpleListItemParser;
import com.thoughtworks.twist.eclipse.ui.editor.actions.StepsToExtract;
import com.thoughtworks.twist.eclipse.ui.styles.RenameLineStyleModel;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Rename dialog for extracting a concept. It shows an editor for the new concept name seeded with
 * the parameters of the steps, a read-only styled view listing those steps one per line, and error
 * labels. Calling rephraseMode before the components are built also adds the current concept, a
 * reset button and a warning that the operation cannot be undone. The mode is a UIContributor
 * whose default adds nothing.
 */
public class ExtractConceptDialog extends RenameDialog {

	private static final String NEW_CONCEPT = "New concept:";
	private static final String CURRENT_CONCEPT = "Current concept:";
	private static final String WARN_IRREVERSIBLE_OPERATION = "This operation cannot be undone";
	/**
	 * A single shared instance, so the dialog detects rephrase mode by identity.
	 */
	private static final UIContributor REPHRASE_MODE = new UIContributor() {
		public void contribute(Shell dialog) {
			Label l = new Label(dialog, SWT.NONE);
			GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			layoutData.horizontalSpan = 2;
			l.setLayoutData(layoutData);
			l.setText(WARN_IRREVERSIBLE_OPERATION);
		}
	};

	private StyleRange styleRange = new StyleRange();

	private final StepsToExtract steps;

	/**
	 * A no-op default lets createInfo call contribute without a null check.
	 */
	private UIContributor mode = new UIContributor() {
		public void contribute(Shell dialog) {
		}
	};

	public ExtractConceptDialog(Shell shell, String initialText, String title, RenameDialogStrategy renameStrategy, String messageText, StepsToExtract steps) {
		super(shell, initialText, title, renameStrategy, messageText);
		this.steps = steps;
	}

	private void createInfo() {
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		gd.widthHint = 500;

		// Must run before setText, because the modify listener applies styleRange.
		// Display.getCurrent only returns a display on the UI thread.
		setStyleRange();

		final StyledText styledText = new StyledText(dialog, SWT.BORDER | SWT.V_SCROLL);
		styledText.setLayoutData(gd);
		styledText.setEditable(false);
		// Not editable and without a caret, so the steps view is display only.
		styledText.setCaret(null);

		List<String> steps = this.steps.asString();
		
		String allSteps = "";

		for (String step : steps) {
			// Every step, including the last, ends with the platform delimiter: steps "a" and "b"
			// give "a", delimiter, "b", delimiter.
			allSteps += step + NewLine.platformDelimiter();
		}
		
		final RenameLineStyleModel model = new RenameLineStyleModel(styledText, null);
		// Registered before setText so the initial steps get styled as well.
		styledText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// The range is stretched to the current text length so the whole text is black
				// before the list item styling is laid over it.
				styleRange.length = styledText.getText().length();
				styledText.setStyleRange(styleRange);
				model.applyStyle(new SimpleListItemParser().parseSimpleListItem(styledText.getText()));
			}
		});

		styledText.setText(allSteps);
		

		// In rephrase mode this adds the warning label below the steps view, spanning both
		// columns.
		mode.contribute(dialog);

	}

	@Override
	protected void addComponents() {
		
		// rephraseMode must be called before addComponents, or this identity check misses it.
		if (mode == REPHRASE_MODE) {
			showOriginalStep(CURRENT_CONCEPT);
		}

		createRephraseEditor(NEW_CONCEPT, this.steps.parametersInStepsToExtract());
		
		createInfo();

		createErrorAndWarningLabel();

		rephraseTextComponent.setFocus();

	}

	@Override
	protected void createAdditionalButtons(Composite composite) {
		// The reset button is offered only in rephrase mode.
		if (mode == REPHRASE_MODE) {
			createResetButton(composite);
		}
	}
	
	private void setStyleRange() {
		// The length comes from initialText but is overwritten with the full text length in the
		// modify listener.
		styleRange = new StyleRange(0, this.initialText.length(), Display.getCurrent().getSystemColor(SWT.COLOR_BLACK), null, SWT.NONE);
	}

	public void rephraseMode() {
		this.mode = REPHRASE_MODE;
	}

	public static interface UIContributor {
		public void contribute(Shell dialog);
	}

	public List<ListItem> stepsExtracted() {
		return steps.listItems();
	}
	
}
