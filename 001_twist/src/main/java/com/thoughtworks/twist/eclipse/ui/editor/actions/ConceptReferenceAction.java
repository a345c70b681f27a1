/*
 * Finds where the concept open in a concept editor is used. It reads the concept name from the
 * first line of the editor's marked-up text. It then runs an unimplemented-step usage search for
 * that concept's sentence, filtered by a ConceptValidator for the project's language. The action
 * is enabled only when the editor is a ConceptEditor.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.search.ConceptValidator;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.FindUnimplementedStepUsageAction;
import com.thoughtworks.twist.eclipse.ui.editor.concept.ConceptEditor;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextSelection;

public class ConceptReferenceAction extends Action implements TwistAction {

	private final Editor editor;

	public ConceptReferenceAction(Editor editor) {
		this.editor = editor;
	}
	
	@Override
	public void run() {
		IProject project = editor.getProject();
		Language language = TwistCorePlugin.getDefault().languageFor(project);

		ExtractedListItem listItem = getConcept();
		findConceptReference(project, language, listItem);
	}
	
	public void findConceptReference(IProject project, Language language, ExtractedListItem listItem) {
		FindUnimplementedStepUsageAction action = new FindUnimplementedStepUsageAction(language, project);
		action.run(listItem.sentence(), new ConceptValidator(listItem, language));
	}
	
	public ExtractedListItem getConcept() {
		String markupText = editor.getScenario().markedupText();
		// The concept name is taken from the first line only.
		String metadata = markupText.split("\n")[0];
		// The index is found in the full text, but metadata is its prefix, so it points at the
		// same place when '$' is on the first line. For example, "concept $foo\n..." gives index 8
		// and the name "$foo".
		String conceptName = metadata.substring(markupText.indexOf('$'));
		return new ExtractedListItem(conceptName);
	}
	
	public boolean isEnabledState(TextSelection selection) {
		return editor instanceof ConceptEditor;
	}

}
