package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.eclipse.core.editor.Editor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.widgets.Event;

/**
 * A context-menu entry for an action the editor registered under an id (cut, copy, paste, bold,
 * quick assist ...): it shows and runs that action, and a strategy decides when it is enabled.
 */
public class TwistEditorAction extends Action implements TwistAction {

    private final String actionId;
    private final EnablementStrategy strategy;
    private final Editor editor;

    /**
     * The editor must already hold an action under the id; its label and image are copied here.
     */
    public TwistEditorAction(String actionId, EnablementStrategy strategy, Editor editor) {
        this.actionId = actionId;
        this.strategy = strategy;
        this.editor = editor;
        IAction action = editor.getAction(actionId);
        setId(actionId);
        // Label, image and tooltip are copied once, here. Running always goes through the editor's
        // current action under the id.
        setText(action.getText());
        setActionDefinitionId(action.getActionDefinitionId());
        setImageDescriptor(action.getImageDescriptor());
        setDisabledImageDescriptor(action.getDisabledImageDescriptor());
        setToolTipText(action.getToolTipText());
    }

    /**
     * Runs whatever action the editor holds under the id now.
     */
    @Override
    public void run() {
        // Looked up on every run, so an action the editor registers again under the same id is the
        // one that runs.
        editor.getAction(actionId).run();
    }

    @Override
    public void runWithEvent(Event event) {
        editor.getAction(actionId).runWithEvent(event);
    }

    public boolean isEnabledState(TextSelection selection) {
        // The strategy gets the display of the editor's shell as well as the editor.
        return strategy.isEnabledState(selection, editor.getSite().getShell().getDisplay(), editor);
    }
}
