/*
 * Java implementation of the language action factory. It hands the editor Java-specific actions
 * for navigation, reference search, rename and rephrase refactorings, and quick-assist class
 * creation. init stores the runtime language used by navigationAction, navigateToTableCodeAction
 * and navigateToPreconditionAction, so init has to run before those. The refactoring and
 * quick-assist methods use the runtime or language passed in their call instead. Each method
 * builds a new action on every call, and the stored runtime is the only state.
 */
package com.thoughtworks.twist.language.java.actions;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.editor.quickassist.AbstractLanguageQuickAssistOperation;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.FindStepReferencesAction;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RefactoringElementProvider;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RenameRefactoringAction;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RenameRephraseRefactoringAction;
import com.thoughtworks.twist.eclipse.core.language.LanguageActionFactory;
import com.thoughtworks.twist.eclipse.ui.editor.actions.FindLanguageReferencesAction;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.DropdownAction;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions.PreconditonRephraseElementProvider;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The RuntimeLanguage parameters in the interface methods are raw, so raw and unchecked warnings
 * are silenced for the whole class.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JavaLanguageActionFactory implements LanguageActionFactory {

	// Null until init is called.
	private RuntimeLanguage<?> runtime;

	@Override
	public void init(RuntimeLanguage<?> runtime) {
		this.runtime = runtime;
	}

	@Override
	public Action navigationAction() {
		// Navigates from a step line to its Java code through the stored runtime.
		return new NavigateToCodeAction(runtime);
	}

	@Override
	public Action navigateToTableCodeAction(Table table, IProject project) {
		// Built from the table and the stored runtime only.
		return new NavigateToTableCodeAction(table, runtime);
	}

	@Override
	public FindLanguageReferencesAction languageReferencesAction(ResourceBundle resourceBundle, String prefix, ITextEditor textEditor) {
		// Reference search uses FindStepReferencesAction from the shared refactoring package, not
		// a Java-only class.
		return new FindStepReferencesAction(resourceBundle, prefix, textEditor);
	}

	@Override
	public Action renameFixtureAction(ResourceBundle resourceBundle, String prefix, Editor editor) {
		return new RenameFixtureAction(resourceBundle, prefix, editor);
	}

	@Override
	public RenameRefactoringAction renameRefactoringAction(ScenarioSourceViewer sourceViewer, RefactoringElementProvider refactoringElementProvider, RuntimeLanguage language) {
		// Uses the language argument, not the runtime stored by init.
		return new PerformRenameRefactoring(sourceViewer, refactoringElementProvider, language);
	}

	@Override
	public RenameRephraseRefactoringAction renameRephraseRefactoringAction(RuntimeLanguage language, PreconditonRephraseElementProvider preconditonRephraseElementProvider, IProject project) {
		return new PerformRenameRephraseRefactoring(language, preconditonRephraseElementProvider, project);
	}

	@Override
	public DropdownAction navigateToPreconditionAction(Editor editor, Precondition precondition) {
		// Returns a dropdown action bound to the editor, the precondition and the stored runtime.
		return new NavigateToPreconditionAction(editor, precondition, runtime);
	}

	@Override
	public Action workflowStepRephraseAction(ResourceBundle resourceBundle, String prefix, Editor treeBrowser) {
		return new JavaWorkflowStepRephraseAction(resourceBundle, prefix, treeBrowser);
	}

	@Override
	public AbstractLanguageQuickAssistOperation listFixtureAsClassAction(String name, IDocument document, IProject project, Presentation refreshPresentation, RuntimeLanguage runtime) {
		// Quick assist that creates a Java class for the named fixture.
		return new ListFixtureAsJavaClass(name, document, project, refreshPresentation, runtime);
	}

	@Override
	public AbstractLanguageQuickAssistOperation createPreconditionOperation(Precondition precondition, IDocument document, IProject project, Presentation presentation, RuntimeLanguage runtime) {
		// The returned operation generates the context class in a background job.
		return new CreatePreconditionOperation(precondition, document, project, presentation, runtime);
	}
}
