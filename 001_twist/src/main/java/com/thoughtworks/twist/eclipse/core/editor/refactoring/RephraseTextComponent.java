package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.parser.SimpleListItemParser;
import com.thoughtworks.twist.eclipse.ui.styles.RenameLineStyleModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * The field where the new sentence of a rename is typed: parameters are shown styled and are edited
 * whole, and each change is checked by the strategy's validation, whose outcome goes to the
 * callback.
 */
public class RephraseTextComponent {
	private final String initialText;
	private final RenameDialogStrategy strategy;
	private final ValidationCallback callback;
	private StyledText styledText;
	private DialogSentence dialogSentence;
	private RenameLineStyleModel styleModel;

	public RephraseTextComponent(String initialText, RenameDialogStrategy strategy, ValidationCallback callback) {
		this.initialText = initialText;
		this.strategy = strategy;
		this.callback = callback;
	}

	/**
	 * Makes the field, holding the initial text, spanning the rest of the row; the parameters are
	 * those the sentence may use.
	 */
	public StyledText createStyledText(Composite parent, List<Parameter> parameters) {
		// A single-line field, since a step is one line.
		styledText = new StyledText(parent, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 400;
		styledText.setLayoutData(data);
		styledText.setText(initialText);
		// The style model gets its own copy of the parameter list.
		styleModel = new RenameLineStyleModel(styledText, new ArrayList<Parameter>(parameters));
		// Made after the initial text is set. hookListeners needs it, so it must run after this
		// method.
		dialogSentence = strategy.dialogSentence(styledText);
		style();
		return styledText;
	}

	public void hookListeners() {
		styledText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// deleteExistingParameter may cancel the edit through doit. The parameter check
				// runs only on an edit still allowed.
				dialogSentence.deleteExistingParameter(e, initialText);
				if (e.doit) {
					dialogSentence.disableParameterEdits(e, initialText);
				}
			}
		});
		styledText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Restyled before validating on every change, whether typed or set.
				style();
				validate();
			}
		});
		styledText.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				dialogSentence.expandSelectionOnSingleClick(e, initialText);
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				dialogSentence.expandSelectionOnDoubleClick(e);
			}
		});
		// Checks the initial text once, since no modify event has fired yet.
		validate();
	}

	private void style() {
		// The whole text is reset to normal first, so styles of parameters that were edited away
		// do not stay.
		styledText.setStyleRange(new StyleRange(0, styledText.getCharCount(), null, null, SWT.NORMAL));
		styleModel.applyStyle(new SimpleListItemParser().parseSimpleListItem(styledText.getText()));
	}

	/**
	 * Reports the first failure of the validation, or that the sentence is valid.
	 */
	public void validate() {
		final List<String> failures = new ArrayList<String>();
		// The strategy is asked for its validation on every check.
		strategy.validation().validateName(initialText, sentenceText(), new RenameDialogValidation.ValidationHandler() {
			public void fail(String reason) {
				failures.add(reason);
			}
		});
		if (failures.isEmpty()) {
			callback.moveToValid();
		} else {
			// Only the first reason is reported. An empty reason clears the label but still
			// disables OK.
			callback.handleFailure(failures.get(0));
		}
	}

	public String sentenceText() {
		return styledText.getText();
	}

	/**
	 * Puts the initial text back.
	 */
	public void reset() {
		styledText.setText(initialText);
	}

	public void setFocus() {
		styledText.setFocus();
		// The caret goes to the end of the text, with nothing selected.
		styledText.setSelection(styledText.getCharCount());
	}

	/**
	 * Hears whether the typed sentence can be taken.
	 */
	public interface ValidationCallback {
		void moveToValid();

		void handleFailure(String message);

		void handleInfo(String message);
	}
}
