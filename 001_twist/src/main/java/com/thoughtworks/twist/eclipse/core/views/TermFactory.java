/*
 * Chooses which Term models the text at the caret. createTerm hands the text to CompositeTerm when
 * StringUtils.splitWithoutDelimiters on Tags.delims gives a non-empty result, and otherwise builds
 * a simple term. CompositeTerm calls back into createSimpleTerm for the piece after the last
 * delimiter. createSimpleTerm checks these cases in order: caret at 0 with nothing selected, a
 * selection, a leading "!" or "#" prefix, and finally plain text up to the caret.
 */
package com.thoughtworks.twist.eclipse.core.views;

import com.thoughtworks.twist.core.tag.Tags;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.extensions.core.Term;

import org.eclipse.jface.text.ITextViewer;

class TermFactory {
    Term createTerm(String textInWidget, int caretPosition, ITextViewer viewer) {
        if (!hasMultipleTerms(textInWidget, caretPosition))
            return createSimpleTerm(textInWidget, caretPosition, viewer);
        return new CompositeTerm(this, caretPosition, textInWidget, viewer);
    }

    private boolean hasMultipleTerms(String textInWidget, int caret) {
        return !StringUtils.splitWithoutDelimiters(textInWidget, Tags.delims).isEmpty();
    }

    Term createSimpleTerm(String textInWidget, int caretPosition, ITextViewer viewer) {
        if (TermFactory.isContentAssitAtStartOfText(viewer, caretPosition)) {
            // At offset 0 the term is empty and replaces nothing, so a chosen proposal is inserted
            // at the start.
            SimpleTerm simpleTerm = new SimpleTerm("", 0);
            simpleTerm.setReplacementLength(0);
            return simpleTerm;
        }

        if (TermFactory.isTextSelected(viewer)) {
            int selectionLength = viewer.getSelectedRange().y;
            int selectionStart = viewer.getSelectedRange().x;
            String textBeforeSelectionStart = textInWidget.substring(0, selectionStart).trim();
            SimpleTerm term = new SimpleTerm(textBeforeSelectionStart, 0);
            // The replacement length covers from the caret to the end of the selection. Example:
            // selection x 4, y 3 with caret 4 gives 4 + 3 - 4 = 3.
            term.setReplacementLength(selectionStart + selectionLength - caretPosition);
            return term;
        }
        String userText = textInWidget.substring(0, caretPosition);
        // Trimming keeps leading spaces from hiding a "!" or "#" prefix.
        if (userText.trim().startsWith("!")) {
            return new TermWithPrefix("!", textInWidget, caretPosition);
        } else if (userText.trim().startsWith("#")) {
            return new TermWithPrefix("#", textInWidget, caretPosition);
        } else {
            // Matches on the text before the caret but replaces the whole widget text from 0.
            // Example: "abc" with caret 2 matches "ab" and replaces 3 characters.
            SimpleTerm simpleTerm = new SimpleTerm(userText, 0);
            simpleTerm.setReplacementLength(textInWidget.length());
            return simpleTerm;
        }
    }

    /**
     * A null viewer counts as having no selection.
     */
    static boolean isTextSelected(ITextViewer textViewer) {
        if (textViewer != null && textViewer.getSelectedRange().y > 0) {
            return true;
        }
        return false;
    }

    static boolean isContentAssitAtStartOfText(ITextViewer viewer, int contentAssistPosition) {
        if (!TermFactory.isTextSelected(viewer) && contentAssistPosition == 0) {
            return true;
        }
        return false;
    }
}
