/*
 * Base for line-end navigation in the scenario editor's text widget. It works out the offset at
 * the end of the caret's line, not counting the line delimiter, and leaves it to subclasses to
 * move the caret or extend the selection there. runWithEvent ignores the event and just calls run.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.eclipse.core.editor.Editor;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.texteditor.TextNavigationAction;

public abstract class TwistLineEndAction extends TextNavigationAction {

    public TwistLineEndAction(Editor scenarioEditor) {
        super(scenarioEditor.getTextViewer().getTextWidget(), ST.LINE_END);
    }

    /**
     * Select or move the caret to the end of the line.
     * 
     * @see TextNavigationAction#run()
     */
    public void run() {
        final StyledText st = getTextWidget();
        // Does nothing if the widget is missing or already disposed.
        if (st == null || st.isDisposed())
            return;

        int caretOffset = st.getCaretOffset();
        int lineNumber = st.getLineAtOffset(caretOffset);
        int lineNumberOffset = st.getOffsetAtLine(lineNumber);
        String lineText = st.getLine(lineNumber);
        String delim = st.getLineDelimiter();
        // Strips any delimiter text, so the end offset is the line start plus the visible length;
        // for example, a line starting at offset 10 with text "abc" ends at 13.
        lineText = lineText.replace(delim, "");
        int lineNumberEndOffset = lineNumberOffset + lineText.length();
        updateSelection(st, lineNumberEndOffset);
    }

    /**
     * Receives the absolute widget offset of the line end.
     */
    protected abstract void updateSelection(StyledText st, int lineNumberEndOffset);

    /*
     * @see IAction#runWithEvent(Event)
     */
    public void runWithEvent(Event event) {
        run();
    }
}
