/*
 * Moves the caret to the end of the current line, dropping any selection, and notifies listeners
 * with the previous selection.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.eclipse.core.editor.Editor;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

public class TwistMoveLineEndAction extends TwistLineEndAction {

    public TwistMoveLineEndAction(Editor scenarioEditor) {
        super(scenarioEditor);
    }

    @Override
    protected void updateSelection(StyledText st, int lineNumberEndOffset) {
        Point oldSelection = st.getSelection();
        st.setSelection(lineNumberEndOffset);
        fireSelectionChanged(oldSelection);
    }
}
