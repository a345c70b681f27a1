/*
 * Collects the quick assist, navigation, search and refactoring actions for the refactoring
 * section of the context menu. Quick assist is built here with the list enablement strategy and
 * always comes first. The others are looked up by ID and dropped when the editor has none, so the
 * list can be shorter than the IDs given.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.eclipse.core.editor.Editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;

public class RefactoringActionGroup extends TwistActionGroup {

    List<IAction> potentialActions = new ArrayList<IAction>();

    public RefactoringActionGroup(Editor editor) {
        super(editor);

        TwistEditorAction quickAssistAction = new TwistEditorAction("QuickAssist", EnablementStrategy.ENABLE_ON_LIST_STRATEGY, editor);
        potentialActions.add(quickAssistAction);
        // The add order sets the menu order, since each action is appended to the section in turn.
        addAction(editor, "org.eclipse.jdt.ui.edit.text.java.open.editor", potentialActions);
        addAction(editor, "org.eclipse.jdt.ui.edit.text.java.search.references.in.workspace", this.potentialActions);
        addAction(editor, "com.thoughtworks.twist.eclipse.core.editor.refactoring.FindUnimplementedStepUsageAction", this.potentialActions);
        addAction(editor, "RenameRefactoring", this.potentialActions);
        addAction(editor, "ChangeSignatureRefactoring", this.potentialActions);
        
        addAction(editor, "com.thoughtworks.twist.eclipse.refactor.extract", this.potentialActions);
        addAction(editor, "com.thoughtworks.twist.eclipse.refactor.extractConcept", this.potentialActions);
        addAction(editor, "com.thoughtworks.twist.eclipse.ui.editor.refactor.inlineConcept", this.potentialActions);
        addAction(editor, "com.thoughtworks.twist.eclipse.ui.editor.refactorConcept", this.potentialActions);
    }

    @Override
    protected String getGroupID(IAction action) {
        // Every action goes in the same section, whichever one is passed.
        return PopulateContextMenu.REFACTORING_GROUP;
    }

    @Override
    protected List<IAction> getActions() {
        return potentialActions;
    }
}
