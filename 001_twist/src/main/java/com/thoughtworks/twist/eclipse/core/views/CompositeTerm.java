/*
 * Builds a completion term for text that holds several tags. It finds the last delimiter before
 * the caret, which is a Tags.delims character, a comma, or a space that follows a delimiter. It
 * hands the text after that delimiter to TermFactory.createSimpleTerm and shifts the inner term's
 * offsets back into whole-widget positions. Every Term query delegates to the inner term, and
 * startIndex and cursorLocation add commaIndex + 1 so proposals replace the right span of the
 * widget.
 */
package com.thoughtworks.twist.eclipse.core.views;

import com.thoughtworks.twist.core.tag.Tags;
import com.thoughtworks.twist.eclipse.extensions.core.Term;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;

class CompositeTerm implements Term {
    private Term termContainingCaret;
    private int commaIndex;
    private int caretPositionInTerm;
    private String textAfterComma;

    public CompositeTerm(TermFactory termFactory, int caretPosition, String textInWidget, ITextViewer viewer) {
        // commaIndex is -1 when no delimiter precedes the caret, so commaIndex + 1 is 0 and the
        // text and caret pass through unchanged. Example: text "a,bc" with caret 4 gives
        // commaIndex 1, textAfterComma "bc" and caretPositionInTerm 2.
        this.commaIndex = lastDelimBeforeCaret(caretPosition, textInWidget);
        this.textAfterComma = textInWidget.substring(commaIndex + 1);
        this.caretPositionInTerm = caretPosition - (commaIndex + 1);
        termContainingCaret = termFactory.createSimpleTerm(textAfterComma, caretPositionInTerm, viewer);
    }

    /**
     * Scans backwards from the character just before the caret and returns -1 if it reaches the
     * start without a match.
     */
    private int lastDelimBeforeCaret(int caretPosition, String textInWidget) {
        int i = caretPosition - 1;
        List<Character> delims = new ArrayList<Character>(Arrays.asList(Tags.delims));
        delims.add(',');
        while (i >= 0 && !isDelimiterFound(textInWidget, i, delims)) {
            i--;
        }
        return i;
    }

    private boolean isDelimiterFound(String textInWidget, int i, List<Character> delims) {
        if (!(delims.contains(textInWidget.charAt(i)) || delimiterWithSpaceInFrontOfIt(textInWidget, i, delims))) {
            return false;
        }
        return true;
    }

    /**
     * A space directly after a delimiter also ends the term, unless the character before the space
     * is '!'. Index 0 has no predecessor and never counts.
     */
    private boolean delimiterWithSpaceInFrontOfIt(String textInWidget, int i, List<Character> delims) {
        if (i == 0) {
            return false;
        }
        if (textInWidget.charAt(i -1) == '!') {
            return false;
        }
        if (delims.contains(textInWidget.charAt(i -1))) {
            if (textInWidget.charAt(i) == ' ') {
                return true;
            }
        }
        return false;
    }
    /**
     * Inner offsets are relative to textAfterComma, so both position methods add commaIndex + 1 to
     * map them back onto the widget text.
     */
    public int cursorLocation() {
        return commaIndex + 1 + termContainingCaret.cursorLocation();
    }

    public int length() {
        return termContainingCaret.length();
    }

    public String textToMatch() {
        return termContainingCaret.textToMatch();
    }

    public int startIndex() {
        return commaIndex + 1 + termContainingCaret.startIndex();
    }

    public String getPrefix() {
        return termContainingCaret.getPrefix();
    }
}
