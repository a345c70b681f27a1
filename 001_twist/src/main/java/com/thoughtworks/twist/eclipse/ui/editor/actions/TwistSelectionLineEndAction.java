package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.eclipse.core.editor.Editor;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

public class TwistSelectionLineEndAction extends TwistLineEndAction {

    public TwistSelectionLineEndAction(final Editor scenarioEditor) {
        super(scenarioEditor);
    }
    
    @Override
    protected void updateSelection(StyledText st, int lineNumberEndOffset) {
        Point oldSelection = st.getSelection();
        // When the caret sits before the selection's end, that end is the fixed anchor. For
        // example, a selection of 5 to 12 with the caret at 5 and a line ending at 20 becomes 12
        // to 20; otherwise the start stays fixed.
        if (st.getCaretOffset() < oldSelection.y) {
            st.setSelection(oldSelection.y, lineNumberEndOffset);
        } else {
            st.setSelection(oldSelection.x, lineNumberEndOffset);
        }
        fireSelectionChanged(oldSelection);
    }
}
