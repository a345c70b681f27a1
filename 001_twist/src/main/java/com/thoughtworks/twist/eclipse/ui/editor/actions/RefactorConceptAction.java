/*
 * Rephrases the concept open in a ConceptEditor. After all open editors are saved, it reads the
 * Concept metadata property, wraps it as an ExtractedListItem, resolves its steps, and opens an
 * ExtractConceptDialog in rephrase mode. The dialog result goes to DefaultRephraseConceptAction
 * together with the WorkflowStepRephraseAction given at construction and a reference taken at
 * index 0 of the old item. The renamed concept is then opened from the active scenario editor. The
 * action is enabled only when its editor is a ConceptEditor.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.elements.MetadataElement;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.ExtractedConceptUIProvider;
import com.thoughtworks.twist.eclipse.core.editor.action.DefaultOpenExtractedConceptAction;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.ExtractConceptDialog;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.ExtractConceptDialogStrategy;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseResult;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.editor.concept.ConceptEditor;

import java.util.ResourceBundle;

import org.eclipse.jdt.ui.refactoring.RefactoringSaveHelper;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

public class RefactorConceptAction extends TextEditorAction implements TwistAction {
	private final ITextEditor editor;
	private final RuntimeLanguage language;
	private WorkflowStepRephraseAction rephraseAction;
	
	public RefactorConceptAction(ITextEditor textEditor, RuntimeLanguage language, WorkflowStepRephraseAction workflowStepRephraseAction, ResourceBundle bundle) {
		// Resource keys for this action use the fixed "RefactorConcept." prefix.
		super(bundle, "RefactorConcept.", textEditor);
		this.editor = textEditor;
		this.language = language;
		this.rephraseAction = workflowStepRephraseAction;
	}

	/**
	 * Only the editor type matters and the selection is never read, which is why run can pass
	 * null.
	 */
	public boolean isEnabledState(TextSelection sel) {
		if (this.editor instanceof ConceptEditor) {
			return true;
		}
		return false;
	}

	public String getText() {
		return "Rephrase the Open Concept";
	}
	
	public void run() {
		// This guard also protects the ConceptEditor cast below.
		if (!isEnabledState(null)) {
			return;
		}
		
		// If saving the open editors does not complete, run stops before anything is read or
		// changed.
		if (!saveOpenEditors()) {
			return;
		}
		
		final ConceptEditor editor = (ConceptEditor) this.editor;
		// The concept's sentence is stored as the Concept property of the metadata element of the
		// same name.
		MetadataElement conceptName = editor.getScenario().findMetadataElement("Concept");
		ExtractedListItem oldConceptAsAListItem = new ExtractedListItem(conceptName.getProperty("Concept"), editor.getScenario().getLookup());
		// The current wording is taken before the dialog opens, so the dialog starts from the
		// existing phrase.
		final String workflowStep = oldConceptAsAListItem.workflowStep();
		
		// resolve the steps of the existing concept
		oldConceptAsAListItem.resolveSteps(new ExtractedConceptUIProvider(editor.getProject()), editor.getScenario().getNewLine().text());

		// Open 'Rephrase Concept' dialog
		ExtractConceptDialogStrategy conceptDialogStrategy = new ExtractConceptDialogStrategy(editor.getProject(), language.language(), editor.getSteps());
		ExtractConceptDialog conceptDialog = new ExtractConceptDialog(editor.getEditorSite().getShell(),
				workflowStep, "Rephrase Concept", conceptDialogStrategy,
				"Rephrase selected Concept", editor.getSteps());
		conceptDialog.rephraseMode();
		final RephraseResult result = conceptDialog.open();
		
		// Update scenario with the rephrased concept.
		Reference reference = oldConceptAsAListItem.referenceAt(language, 0, null);
		
		// This uses the rephrase action injected at construction, not one created here.
		DefaultRephraseConceptAction action = new DefaultRephraseConceptAction(this.rephraseAction, editor);
		action.handleResult(oldConceptAsAListItem, result, reference);

		// Open the renamed concept.
		Editor activeScenarioEditor = Resources.getActiveScenarioEditor();
		DefaultOpenExtractedConceptAction openConceptAction =
			DefaultOpenExtractedConceptAction.createActionWithoutInlineReporting(editor.getProject(), activeScenarioEditor);
		// The editor opens the item that renameConcept builds from result.newSentence, not the old
		// wording.
		openConceptAction.open(oldConceptAsAListItem.renameConcept(result.newSentence));
	}
	
	/**
	 * The editor site's shell parents any save prompt. SAVE_ALL covers every open editor, not only
	 * this one.
	 */
	private boolean saveOpenEditors() {
		Shell shell = this.editor.getSite().getShell();
		RefactoringSaveHelper refactoringSaveHelper = new RefactoringSaveHelper(RefactoringSaveHelper.SAVE_ALL);
		return refactoringSaveHelper.saveEditors(shell);
	}
}
