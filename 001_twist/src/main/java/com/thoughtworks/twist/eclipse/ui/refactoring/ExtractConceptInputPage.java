/*
 * A refactoring wizard input page where the user names the new step of a
 * PushToImplementationRefactoring. getRefactoring must return that type, because it is cast. Every
 * edit of the name field is passed to isValidMethod, which fills a list of errors. A valid name is
 * set as the new workflow step and shown in a read-only, Java-coloured preview; an invalid one
 * leaves the page incomplete. The errors, if any, appear one per line in a red label. The first
 * time the page becomes visible, the preview is built from the field's current text.
 */
package com.thoughtworks.twist.eclipse.ui.refactoring;

import com.thoughtworks.twist.eclipse.core.editor.refactoring.PushToImplementationRefactoring;
import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jdt.internal.ui.dialogs.TextFieldNavigationHandler;
import org.eclipse.jdt.internal.ui.javaeditor.JavaSourceViewer;
import org.eclipse.jdt.internal.ui.refactoring.RefactoringMessages;
import org.eclipse.jdt.internal.ui.util.RowLayouter;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ExtractConceptInputPage extends UserInputWizardPage {

	/**
	 * Width hint for the preview, in average character widths.
	 */
	private final static int WIDTH_IN_CHARS_TO_PIXEL = 50;
	public static final String PAGE_NAME= "ExtractMethodInputPage"; //$NON-NLS-1$

	private Text conceptNameTextField;
	/**
	 * Makes the first-show setup in setVisible run only once.
	 */
	private boolean fFirstTime;
	private JavaSourceViewer conceptNamePreview;
	/**
	 * Created in the constructor and shared with the preview viewer, so updatePreview only has to
	 * replace its content.
	 */
	private Document conceptNamePreviewDocument;
	private Label errorLabel;

	private static final String DESCRIPTION= RefactoringMessages.ExtractMethodInputPage_description;

	public ExtractConceptInputPage() {
		super(PAGE_NAME);
		setImageDescriptor(JavaPluginImages.DESC_WIZBAN_REFACTOR_CU);
		setDescription(DESCRIPTION);
		fFirstTime= true;
		conceptNamePreviewDocument= new Document();
	}

	public void createControl(Composite parent) {
		Composite result= new Composite(parent, SWT.NONE);
		setControl(result);
		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		result.setLayout(layout);
		RowLayouter layouter= new RowLayouter(2);

		initializeDialogUnits(result);
		Label label= new Label(result, SWT.NONE);
		label.setText(getLabelText());
		conceptNameTextField= createTextInputField(result, SWT.BORDER);
		conceptNameTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// setText fires the modify listener, which validates before the preview and error label
		// exist; updatePreview and displayError return early on null for this reason.
		initializeDefaultValue();
		layouter.perform(label, conceptNameTextField, 1);
		label= new Label(result, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layouter.perform(label);

		createSignaturePreview(result, layouter);
		errorLabel = createErrorLabel(result);
		Dialog.applyDialogFont(result);
		TwistHelpSystem.setHelp(getControl(), "com.thoughtworks.twist.help.dialog_refactorings");
	}

	private Label createErrorLabel(Composite parent) {
		Label errorLabel = new Label(parent, SWT.NONE);
		errorLabel.setForeground(parent.getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
		return errorLabel;
	}

	private Text createTextInputField(Composite parent, int flags) {
		Text result= new Text(parent, flags);
		result.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				textModified(getText());
			}
		});
		TextFieldNavigationHandler.install(result);
		return result;

	}

	/**
	 * Returns null if createControl has not yet built the field.
	 */
	private String getText() {
		if (conceptNameTextField == null)
			return null;

		return conceptNameTextField.getText();
	}

	private String getLabelText() {
		return "Step &name:";
	}

	private void createSignaturePreview(Composite composite, RowLayouter layouter) {
		Label label= new Label(composite, SWT.NONE);
		label.setText(RefactoringMessages.ExtractMethodInputPage_signature_preview);
		layouter.perform(label);
		IPreferenceStore store= JavaPlugin.getDefault().getCombinedPreferenceStore();
		// Read-only, wrapping, with vertical scrolling; colouring comes from the JDT preference
		// store and configuration below.
		conceptNamePreview= new JavaSourceViewer(composite, null, null, false, SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY, store);
		conceptNamePreview.configure(new JavaSourceViewerConfiguration(JavaPlugin.getDefault().getJavaTextTools().getColorManager(), store, null, null));
		conceptNamePreview.getTextWidget().setFont(JFaceResources.getFont("org.eclipse.jdt.ui.editors.textfont"));
		conceptNamePreview.getTextWidget().setBackground(composite.getBackground());
		conceptNamePreview.setDocument(conceptNamePreviewDocument);
		conceptNamePreview.setEditable(false);

		Control previewWidgetControl= conceptNamePreview.getControl();
		PixelConverter pixelConverter= new PixelConverter(previewWidgetControl);
		GridData gdata= new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
		gdata.widthHint= pixelConverter.convertWidthInCharsToPixels(WIDTH_IN_CHARS_TO_PIXEL);
		// About 8 lines tall.
		gdata.heightHint= pixelConverter.convertHeightInCharsToPixels(8);
		previewWidgetControl.setLayoutData(gdata);
		layouter.perform(previewWidgetControl);
	}

	private void updatePreview(String text) {
		if (conceptNamePreview == null)
			return;
		// Saves the scroll offset, despite the name, so replacing the text does not jump back to
		// the top.
		int orginalHorizontalPosition= conceptNamePreview.getTextWidget().getTopPixel();
		conceptNamePreviewDocument.set(text);
		conceptNamePreview.getTextWidget().setTopPixel(orginalHorizontalPosition);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			if (fFirstTime) {
				fFirstTime= false;
				// On first show the page is complete and the preview is built from the default
				// name. On later shows an empty RefactoringStatus, which holds no errors,
				// completes it.
				setPageComplete(true);
				initializeRefactoringPreview();
				conceptNameTextField.setFocus();
			} else
				setPageComplete(new RefactoringStatus());
		}
		super.setVisible(visible);
	}

	/**
	 * Initialize the preview.
	 */
	private void initializeRefactoringPreview() {
		String defaultText = getText();
		PushToImplementationRefactoring extractConceptRefactoring = extractConceptRefactoring();
		extractConceptRefactoring.setNewWorkflowStep(defaultText);
		updatePreview(extractConceptRefactoring().getPreviewText(defaultText));
	}

	private void textModified(String aText) {
		PushToImplementationRefactoring refactoring = extractConceptRefactoring();
		validateTextAndUpdatePreview(aText, refactoring);
	}

	private PushToImplementationRefactoring extractConceptRefactoring() {
		return (PushToImplementationRefactoring)getRefactoring();
	}

	private void validateTextAndUpdatePreview(String aText, PushToImplementationRefactoring refactoring) {
		List<String> errors = new ArrayList<String>();
		// isValidMethod adds any messages to errors; these are shown whether or not the name is
		// valid.
		if (refactoring.isValidMethod(aText, errors)) {
			setPageComplete(new RefactoringStatus());
			refactoring.setNewWorkflowStep(aText);
			updatePreview(refactoring.getPreviewText(aText));
		} else {
			// The refactoring and preview keep the last valid name.
			setPageComplete(false);
		}
		displayError(errors);
	}

	private void displayError(List<String> errors) {
		if (errorLabel == null) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		for (String error : errors) {
			builder.append(error).append("\n");
		}
		String errorMessage = builder.toString();
		if (StringUtils.isEmpty(errorMessage)) {
			errorLabel.setText("");
		} else {
			// Drops the trailing newline, e.g. errors "A" and "B" give "A\nB\n" and then "A\nB".
			// pack resizes the label to fit the text.
			errorLabel.setText(errorMessage.substring(0, errorMessage.length() - "\n".length()));
			errorLabel.pack();
		}
	}

	private String initializeDefaultValue() {
		String defaultText = "some concept name";
		conceptNameTextField.setText(defaultText);
		// Selects the default name so that typing replaces it.
		conceptNameTextField.selectAll();
		return defaultText;
	}
}
