/*
 * Contract for the editor actions and quick-assist operations that one language contributes:
 * navigation to code, tables and preconditions, finding references, renaming fixtures, rephrasing
 * workflow steps, and rename refactorings. TwistLanguageRegistry creates an implementation from
 * the language's actionFactory attribute and calls init on it before handing it out, so init has
 * run once before callers of actionFactoryForProject use any other method.
 */
package com.thoughtworks.twist.eclipse.core.language;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.editor.quickassist.AbstractLanguageQuickAssistOperation;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RefactoringElementProvider;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RenameRefactoringAction;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RenameRephraseRefactoringAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.FindLanguageReferencesAction;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.DropdownAction;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions.PreconditonRephraseElementProvider;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

public interface LanguageActionFactory {

    /**
     * TwistLanguageRegistry.actionFactoryForProject calls this right after creating the factory,
     * with the runtime language passed to that method.
     */
    void init(RuntimeLanguage<?> runtimeLanguage);

    Action navigationAction();

    Action navigateToTableCodeAction(Table table, IProject project);

    FindLanguageReferencesAction languageReferencesAction(ResourceBundle bundle, String string, ITextEditor textEditor);

    Action renameFixtureAction(ResourceBundle bundle2, String string, Editor projectBrowserActionGroup2);

    /**
     * Unlike init, these methods also take a RuntimeLanguage per call (raw type), together with
     * the viewer, document or project that the action works on.
     */
    RenameRefactoringAction renameRefactoringAction(ScenarioSourceViewer scenarioViewer, RefactoringElementProvider elementProvider, RuntimeLanguage runtimeLanguage);

    DropdownAction navigateToPreconditionAction(Editor editor, Precondition precondition);

    Action workflowStepRephraseAction(ResourceBundle bundle2, String string, Editor projectBrowserActionGroup2);

    AbstractLanguageQuickAssistOperation listFixtureAsClassAction(String string, IDocument document, IProject project, Presentation p, RuntimeLanguage runtimeLanguage);

    AbstractLanguageQuickAssistOperation createPreconditionOperation(Precondition precondition, IDocument document,
            IProject project, Presentation presentation, RuntimeLanguage runtimeLanguage);

    RenameRephraseRefactoringAction renameRephraseRefactoringAction(RuntimeLanguage runtimeLanguage, PreconditonRephraseElementProvider elementProvider2, IProject activeProject);
}
