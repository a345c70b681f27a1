/*
 * Sends a rephrase request to one of two handlers, chosen by the line under the caret. An
 * extracted concept goes to a DefaultRephraseConceptAction, and an ordinary list item runs the
 * language-specific workflow step rephrase action from the factory. The text, enablement and
 * command id all come from that factory action. All open editors are saved first, and if that does
 * not complete nothing runs.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.elements.DefaultElementProcessor;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.eclipse.core.language.LanguageActionFactory;
import com.thoughtworks.twist.eclipse.ui.editors.Messages;

import org.eclipse.jdt.ui.refactoring.RefactoringSaveHelper;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.widgets.Shell;

public class RephraseAction extends Action implements TwistAction {
	private Action rephraseAction;
	private final Editor scenarioEditor;
	private DefaultRephraseConceptAction rephraseConceptAction;
	
	public RephraseAction(LanguageActionFactory factory, Editor editor) {
		this.scenarioEditor = editor;
		this.rephraseAction = factory.workflowStepRephraseAction(Messages.getBundle(), "ChangeSignatureRefactoring.", editor);
		setActionDefinitionId(this.rephraseAction.getActionDefinitionId());
		// The cast requires the factory to return a WorkflowStepRephraseAction, or construction
		// throws ClassCastException.
		this.rephraseConceptAction = new DefaultRephraseConceptAction((WorkflowStepRephraseAction)this.rephraseAction, this.scenarioEditor);
	}

	public void run() {
		if (!saveOpenEditors()) {
			return;
		}

		// Only the selection start (x) is used. The scenario converts it to a visual offset before
		// it looks up the line.
		int actualOffset = scenarioEditor.getTextViewer().getSelectedRange().x;
		Scenario scenario = scenarioEditor.getScenario();
		// The processor callback matching the line's type picks the handler. Other element types
		// get DefaultElementProcessor's own behavior.
		scenario.processLine(scenario.toVisualOffset(actualOffset), new DefaultElementProcessor() {
			public void extractedConcept(int offsetAtLine, ExtractedListItem extractedListItem) {
				RephraseAction.this.rephraseConceptAction.rephraseConcept(extractedListItem);
			}

			@Override
			public void listItem(int offset, ListItem item) {
				rephraseAction.run();
			}
		});
	}

	public String getText() {
		return this.rephraseAction.getText();
	}
	
	public boolean isEnabled() {
		return this.rephraseAction.isEnabled();
	}
	
	private boolean saveOpenEditors() {
		Shell shell = scenarioEditor.getSite().getShell();
		RefactoringSaveHelper refactoringSaveHelper = new RefactoringSaveHelper(RefactoringSaveHelper.SAVE_ALL);
		return refactoringSaveHelper.saveEditors(shell);
	}

	/**
	 * The result is false whenever the factory action is not a TwistAction.
	 */
	public boolean isEnabledState(TextSelection sel) {
		if (this.rephraseAction instanceof TwistAction) {
			return ((TwistAction)this.rephraseAction).isEnabledState(sel);
		}
		return false;
	}
}
