/*
 * Holds a term's text, start offset and replacement length directly. It has no prefix, and its
 * cursor location equals its length. setReplacementLength must be called before length is read,
 * otherwise length stays 0.
 */
package com.thoughtworks.twist.eclipse.core.views;

import com.thoughtworks.twist.eclipse.extensions.core.Term;

class SimpleTerm implements Term {
    private final String textToMatch;
    private final int caret;
    private int replacementLength;

    public void setReplacementLength(int replacementLength) {
        this.replacementLength = replacementLength;
    }

    public SimpleTerm(String text, int caretPosition) {
        this.textToMatch = text;
        this.caret = caretPosition;
    }

    public int startIndex() {
        return caret;
    }

    public int length() {
        return replacementLength;
    }

    public String textToMatch() {
        return textToMatch;
    }

    public int cursorLocation() {
        return length();
    }

    public String getPrefix() {
        return "";
    }
    
}
