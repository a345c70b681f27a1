package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.fragments.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The modal dialog of a rename or rephrase: the message, the current sentence, the field for the
 * new one and its validation message, in a two-column grid, then the buttons. Subclasses add rows
 * in addComponents and buttons in createAdditionalButtons. Open gives what the dialog closed with.
 */
public class RenameDialog implements RephraseDialog, RephraseTextComponent.ValidationCallback {
	protected Shell dialog;
	protected RephraseTextComponent rephraseTextComponent;
	protected final String initialText;
	private final Shell parent;
	private final String title;
	private final RenameDialogStrategy strategy;
	private final String messageText;
	private Label errorLabel;
	private Button okButton;
	private RephraseResult result;

	public RenameDialog(Shell parent, String initialText, String title, RenameDialogStrategy strategy, String messageText) {
		this.parent = parent;
		this.initialText = initialText;
		this.title = title;
		this.strategy = strategy;
		this.messageText = messageText;
	}

	/**
	 * Blocks until the dialog closes; a dialog closed without OK gives a result that is not to be
	 * done.
	 */
	public RephraseResult open() {
		// The default result: not to be done, with the initial text as both sentences. Only OK
		// replaces it, so Cancel and the window's close box both give this.
		result = new RephraseResult(false, initialText, initialText, null);
		dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		dialog.setText(title);
		// Two columns: a label and its field per row. The message, the validation label and the
		// buttons span both.
		dialog.setLayout(new GridLayout(2, false));
		createMessage();
		addComponents();
		createButtons();
		// Validation already ran in hookListeners, before the label and the OK button existed.
		// Running it again here sets both for the initial text before the dialog shows.
		if (rephraseTextComponent != null) {
			rephraseTextComponent.validate();
		}
		dialog.pack();
		dialog.open();
		Display display = dialog.getDisplay();
		// The dialog runs its own event loop; close disposes the shell and ends it.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	private void createMessage() {
		Label message = new Label(dialog, SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		// Without a width hint the wrapping label would be packed to the length of the whole
		// message on one line.
		data.widthHint = 500;
		message.setLayoutData(data);
		message.setText(messageText);
	}

	/**
	 * The rows of the dialog: by default the current sentence, the new one and the validation
	 * message.
	 */
	protected void addComponents() {
		showOriginalStep("Current:");
		createRephraseEditor("&New:", new ArrayList<Parameter>());
		createErrorAndWarningLabel();
		// The new-sentence field has the focus when the dialog opens.
		rephraseTextComponent.setFocus();
	}

	protected void showOriginalStep(String label) {
		new Label(dialog, SWT.NONE).setText(label);
		Text original = new Text(dialog, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
		original.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		original.setText(initialText);
	}

	/**
	 * The field for the new sentence, which may use the parameters.
	 */
	protected void createRephraseEditor(String label, List<Parameter> parameters) {
		new Label(dialog, SWT.NONE).setText(label);
		rephraseTextComponent = new RephraseTextComponent(initialText, strategy, this);
		rephraseTextComponent.createStyledText(dialog, parameters);
		rephraseTextComponent.hookListeners();
	}

	protected void createErrorAndWarningLabel() {
		errorLabel = new Label(dialog, SWT.WRAP);
		errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		errorLabel.setForeground(dialog.getDisplay().getSystemColor(SWT.COLOR_RED));
	}

	private void createButtons() {
		Composite buttons = new Composite(dialog, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
		// No columns yet: button adds one per button, so all buttons sit in one row at equal
		// width.
		GridLayout layout = new GridLayout(0, true);
		buttons.setLayout(layout);
		// Additional buttons are created first, so they sit left of OK and Cancel.
		createAdditionalButtons(buttons);
		okButton = button(buttons, "OK");
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String newSentence = rephraseTextComponent.sentenceText();
				// The text is read before close, because closing disposes the field.
				result = new RephraseResult(true, initialText, newSentence, strategy.dialogResult(newSentence, initialText));
				dialog.close();
			}
		});
		button(buttons, "Cancel").addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dialog.close();
			}
		});
		// Enter presses OK.
		dialog.setDefaultButton(okButton);
	}

	/**
	 * Buttons before OK and Cancel; none by default.
	 */
	protected void createAdditionalButtons(Composite buttonComposite) {
	}

	/**
	 * A button that puts the initial sentence back.
	 */
	protected void createResetButton(Composite buttonComposite) {
		button(buttonComposite, "&Reset").addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				rephraseTextComponent.reset();
			}
		});
	}

	private Button button(Composite buttons, String text) {
		((GridLayout) buttons.getLayout()).numColumns++;
		Button button = new Button(buttons, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return button;
	}

	public void moveToValid() {
		// An empty message clears the label and enables OK.
		showMessage("", true);
	}

	public void handleFailure(String message) {
		showMessage(message, false);
	}

	public void handleInfo(String message) {
		// Shows the message but leaves OK as it is.
		if (errorLabel != null) {
			errorLabel.setText(message);
		}
	}

	private void showMessage(String message, boolean valid) {
		// Both may still be null when validation runs from hookListeners, since they are created
		// later.
		if (errorLabel != null) {
			errorLabel.setText(message);
		}
		if (okButton != null) {
			okButton.setEnabled(valid);
		}
	}
}
