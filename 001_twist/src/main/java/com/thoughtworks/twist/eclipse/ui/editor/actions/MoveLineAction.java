/*
 * Wraps an existing move-line editor action so that it runs only when the editor's scenario allows
 * the selected range to move. The wrapped action's accelerator and command id are copied so the
 * wrapper answers the same key binding. On each event the selection is read from the text viewer,
 * and the subclass's canMove decides whether the event is passed on. The two factory methods build
 * the up and down variants over Scenario.canMoveUp and Scenario.canMoveDown.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.eclipse.core.editor.Editor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;

public abstract class MoveLineAction extends Action {

    protected final Editor editor;
    protected final IAction moveAction;

    public MoveLineAction(Editor editor, IAction moveAction) {
        this.editor = editor;
        this.moveAction = moveAction;
        setAccelerator(moveAction.getAccelerator());
        setActionDefinitionId(moveAction.getActionDefinitionId());
    }

    /**
     * The returned point holds the offset in x and the length in y. When there is no viewer or no
     * selected range it is (-1, -1), and canMove receives those values unchanged.
     */
    protected Point getEditLocation() {
        Point noSelection = new Point(-1, -1);
        ISourceViewer viewer = editor.getTextViewer();
        if (viewer == null) {
            return noSelection;
        }
        Point p = viewer.getSelectedRange();
        if (p == null) {
            return noSelection;
        }
        return p;
    }

    public void runWithEvent(Event event) {
        Point p = getEditLocation();
        // When canMove returns false the event is dropped and the wrapped action never sees it.
        if (canMove(p.x, p.y)) {
            moveAction.runWithEvent(event);
        }
    }

    protected abstract boolean canMove(int offset, int length);

    public static MoveLineAction getMoveUpAction(final Editor editor, final IAction moveAction) {
        return new MoveLineAction(editor, moveAction) {
            protected boolean canMove(int offset, int length) {
                return editor.getScenario().canMoveUp(offset, length);
            }

        };
    }

    public static MoveLineAction getMoveDownAction(final Editor editor, final IAction moveAction) {
        return new MoveLineAction(editor, moveAction) {
            {
                setDescription("Custom move down action");
            }
            protected boolean canMove(int offset, int length) {
                return editor.getScenario().canMoveDown(offset, length);
            }

        };
    }

}
