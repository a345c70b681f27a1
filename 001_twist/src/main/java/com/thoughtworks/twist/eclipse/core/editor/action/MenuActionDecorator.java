package com.thoughtworks.twist.eclipse.core.editor.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;

/**
 * Stands for an editor action in one showing of the context menu. It copies the action's label and
 * image and runs the action, but keeps its own enabled state, so enabling the menu entry leaves
 * the action the editor holds (and its key binding) as it was.
 */
public class MenuActionDecorator extends Action {

    private final IAction action;

    /**
     * A group builds the decorator before it skips a null action, so nothing is copied then.
     */
    public MenuActionDecorator(IAction action) {
        // The style can only be given to the constructor, so a null action falls back to a push
        // button.
        super(action == null ? null : action.getText(), action == null ? AS_PUSH_BUTTON : action.getStyle());
        this.action = action;
        if (action == null)
            return;
        setId(action.getId());
        setActionDefinitionId(action.getActionDefinitionId());
        setImageDescriptor(action.getImageDescriptor());
        setDisabledImageDescriptor(action.getDisabledImageDescriptor());
        setToolTipText(action.getToolTipText());
        // The enabled state is read once. Later changes to the action's state are not followed by
        // the menu entry.
        setEnabled(action.isEnabled());
    }

    @Override
    public void run() {
        action.run();
    }

    @Override
    public void runWithEvent(Event event) {
        action.runWithEvent(event);
    }
}
