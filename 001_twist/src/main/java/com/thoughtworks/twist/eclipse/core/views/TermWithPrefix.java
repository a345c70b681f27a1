/*
 * Models a term that begins with a "!" or "#" prefix. The replacement span runs from just after
 * the prefix to the end of the text, and the text to match is everything after the prefix.
 * Example: "#ab" gives startIndex 1, length 2 and match text "ab".
 */
package com.thoughtworks.twist.eclipse.core.views;

import com.thoughtworks.twist.eclipse.extensions.core.Term;

class TermWithPrefix implements Term {
    private SimpleTerm term;
    private int indexOfPrefix;
    private final String originalText;
    private int relativeCaret;
    private final String prefix;

    public TermWithPrefix(String prefix, String originalText, int startPosition) {
        this.prefix = prefix;
        this.originalText = originalText;
        // Uses the first occurrence of the prefix. TermFactory has already checked that the
        // trimmed text starts with it.
        indexOfPrefix = originalText.indexOf(prefix);
        String textAfterPrefix = originalText.substring(indexOfPrefix + 1);
        relativeCaret = startPosition - (indexOfPrefix + 1);

        this.term = new SimpleTerm(textAfterPrefix, relativeCaret);
    }

    public int cursorLocation() {
        return startIndex() + length();
    }


    public int length() {
        return originalText.length() - (indexOfPrefix + 1);
    }

    public String textToMatch() {
        return term.textToMatch();
    }

    public int startIndex() {
        return indexOfPrefix + 1;
    }
    
    public String getPrefix() {
        return prefix;
    }
}
