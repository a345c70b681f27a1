/*
 * Callback that opens an extracted list item; NONE does nothing, for callers that have nothing to
 * open.
 */
package com.thoughtworks.twist.eclipse.core.language;

import com.thoughtworks.twist.core.line.ExtractedListItem;

public interface OpenExtractedConceptAction {
    void open(ExtractedListItem extractedListItem);
    public static final OpenExtractedConceptAction NONE = new OpenExtractedConceptAction(){
        public void open(ExtractedListItem extractedListItem) {
        }
    };
}
