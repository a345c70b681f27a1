/*
 * An action group placing cut, copy and paste actions under "group.copy", each built here with its
 * own enablement strategy.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.eclipse.core.editor.Editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class EditorActionGroup extends TwistActionGroup {

    private List<IAction> potentialActions = new ArrayList<IAction>();

    public EditorActionGroup(Editor editor) {
        super(editor);
        // Cut and copy need a non-empty text selection.
        potentialActions.add(
                new TwistEditorAction(ITextEditorActionConstants.CUT, EnablementStrategy.ENABLE_WHEN_TEXT_SELECTION_NOT_EMPTY, editor));
        potentialActions.add(
                new TwistEditorAction(ITextEditorActionConstants.COPY, EnablementStrategy.ENABLE_WHEN_TEXT_SELECTION_NOT_EMPTY, editor));
        // Paste instead depends on the clipboard having content.
        potentialActions.add(
                new TwistEditorAction(ITextEditorActionConstants.PASTE,EnablementStrategy.ENABLE_WHEN_CLIPBOARD_NOT_EMPTY, editor));
    }

    /**
     * All three actions share one group, so the action argument is not consulted.
     */
    protected String getGroupID(IAction action) {
        return "group.copy";
    }

    protected List<IAction> getActions() {
        return potentialActions;
    }
}
