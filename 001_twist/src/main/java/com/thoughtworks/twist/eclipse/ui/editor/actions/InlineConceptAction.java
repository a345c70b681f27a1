/*
 * Editor action that inlines the concept at the caret. It is enabled only where the scenario
 * reports a valid concept at the selection offset, using a concept provider built from the
 * scenario's file. Running it reads the current selection and the project's language and hands
 * them, with the editor and scenario, to InlineConceptOperation, which does the actual change.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.ExtractedConceptCoreProvider;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import java.io.File;
import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

public class InlineConceptAction extends TextEditorAction implements TwistAction, IEditorActionDelegate {

	private final Editor editor;

	public InlineConceptAction(ResourceBundle bundle, String string, Editor scenarioEditor,	ITextEditor textEditor, RuntimeLanguage runtime) {
		super(bundle, string, textEditor);
		editor = scenarioEditor;
	}

	public boolean isEnabledState(TextSelection selection) {
		Scenario scenario = editor.getScenario();
		// The concept check needs a java.io.File, so the editor's workspace file is converted
		// first.
		File scenarioFile = FileUtils.asFile(editor.getFile());
		// Only the selection's start offset decides whether a concept is there.
		return scenario.hasValidConceptAt(selection.getOffset(), new ExtractedConceptCoreProvider(scenarioFile));
	}

	@Override
	public void run() {
		Scenario scenario = editor.getScenario();
		// The cast assumes a text selection; as with the enabled check, only its offset matters.
		TextSelection selection = (TextSelection) editor.getSelectionProvider().getSelection();
		int offset = selection.getOffset();
		// The language is looked up per run from the editor's project, not stored by the action.
		Language language = TwistCorePlugin.getDefault().languageFor(editor.getProject());
        new InlineConceptOperation(editor, offset, scenario, language).inlineConcept();
	}
	
	public void runWithEvent(Event event) {
		// The event is ignored; running always works from the editor's current selection.
		run();
	}


    @Override
    public String getText() {
        return "Inline Concept";
    }

    public void run(IAction action) {

	}

	public void selectionChanged(IAction action, ISelection selection) {
		
	}

	public void setActiveEditor(IAction action, IEditorPart editorPart) {
		
	}
}
