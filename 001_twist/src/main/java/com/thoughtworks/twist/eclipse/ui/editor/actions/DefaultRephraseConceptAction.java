/*
 * Renames a concept. It opens the Extract Concept dialog in rephrase mode, and if the user
 * confirms, writes the renamed concept to a file. It then rewrites the concept's uses through the
 * WorkflowStepRephraseAction and removes the old concept. ConceptFileHandlerFactory chooses
 * whether the file is overwritten or recreated. The reference at the caret is passed on so the
 * rephrase acts on the step under the selection.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.ExtractConceptDialog;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.ExtractConceptDialogStrategy;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseResult;
import com.thoughtworks.twist.eclipse.core.utils.Resources;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.widgets.Shell;

public class DefaultRephraseConceptAction implements RephraseConceptAction {
	
	private final Editor editor;
	private final WorkflowStepRephraseAction rephraseAction;

	public DefaultRephraseConceptAction(WorkflowStepRephraseAction rephraseAction, Editor editor) {
		this.rephraseAction = rephraseAction;
		this.editor = editor;
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.twist.eclipse.ui.editor.actions.RephraseConceptAction#rephraseConcept(com.thoughtworks.twist.core.line.ExtractedListItem)
	 */
	public void rephraseConcept(ExtractedListItem extractedListItem) {
		RephraseResult result = openExtractConceptDialog(extractedListItem);
		// Arguments are evaluated left to right, so the selection's reference is read after the
		// dialog has closed and before any edit is made.
		handleResult(extractedListItem, result, referenceAtSelection());
	}

	public void handleResult(ExtractedListItem extractedListItem, RephraseResult result, Reference reference) {
		// A cancelled dialog leaves the document and files unchanged.
		if (result.doIt) {
			try {
				ExtractedListItem renamedConcept = extractedListItem.renameConcept(result.newSentence);
				TwistCorePlugin.getDefault().languageFor(editor.getProject());
				ConceptFileHandlerFactory.ConceptFileHandler fileHandler = ConceptFileHandlerFactory.fileHandler(extractedListItem.workflowStep(), result.newSentence, editor);
				// The new concept file is written before the rephrase, and the old one is deleted
				// after it. This way the concept exists in a file throughout.
				fileHandler.addConceptFile(renamedConcept);
				// Read before the rephrase so the old step text is still available to delete.
				String oldConcept = extractedListItem.workflowStep();
				// Moves the caret to the document start before the rephrase edits the text.
				resetCursorPosition();
				rephraseAction.rephrase(reference, result);
				fileHandler.deleteConcept(oldConcept);
				// Called last, after every edit and file change has finished.
				Resources.blockUndo(editor.getDocument());
			} catch (CoreException e) {
				// Wraps workspace failures as unchecked. Steps already done before the failure are
				// not rolled back.
				throw new RuntimeException("Error persisting concept", e);
			}
		}
	}
	
	private Reference referenceAtSelection() {
		// Assumes the provider's selection is a TextSelection, because the cast is unchecked.
		TextSelection selection = (TextSelection) getTextEditor().getSelectionProvider().getSelection();
		Scenario scenario = getTextEditor().getScenario();
		RuntimeLanguage<?> runtime = TwistCorePlugin.getDefault().runtimeLanguageFor(getTextEditor().getProject());
		return scenario.referenceAt(selection.getOffset(), runtime);
	}
	private Editor getTextEditor() {
		return editor;
	}
	private RephraseResult openExtractConceptDialog(ExtractedListItem extractedListItem) {
		Shell shell = editor.getEditorSite().getShell();
		String workflowStep = extractedListItem.workflowStep();
		IProject project = editor.getProject();
		Language language = TwistCorePlugin.getDefault().languageFor(project);
		StepsToExtract stepsToExtract = new StepsToExtract(extractedListItem.extractedSteps());
		ExtractConceptDialogStrategy conceptDialogStrategy = new ExtractConceptDialogStrategy(project, language, stepsToExtract);
		ExtractConceptDialog conceptDialog = new ExtractConceptDialog(shell, workflowStep, "Rephrase Concept", conceptDialogStrategy, "Rephrase selected Concept", stepsToExtract);
		// Switches the dialog into rephrase mode before it opens. open() blocks until the user
		// closes the dialog and returns their choice.
		conceptDialog.rephraseMode();
		return conceptDialog.open();
	}
	
	private void resetCursorPosition() {
		getTextEditor().setCaretPosition(0);
	}

}
