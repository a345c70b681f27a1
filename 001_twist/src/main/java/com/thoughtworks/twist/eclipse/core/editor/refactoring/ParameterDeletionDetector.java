/*
 * Decides whether a text edit deletes a parameter. For a parameter spanning 10 to 15, a deletion
 * from 10 to 12 or from 12 to 15 qualifies. A deletion from 11 to 13 does not, and neither does a
 * typed insertion.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import org.eclipse.swt.events.VerifyEvent;

public class ParameterDeletionDetector {

    public boolean isDelete(VerifyEvent event) {
        // A VerifyEvent whose replacement text is empty is treated as a deletion.
        return "".equals(event.text);
    }

    public boolean canDeleteParameter(VerifyEvent event, int paramStart, int paramEnd) {
        if(!isDelete(event))
            return false;
        if(!(isBeginOfParam(event, paramStart, paramEnd) || isEndOfParam(event, paramStart, paramEnd)))
            return false;
        return true;
    }

    private boolean isEndOfParam(VerifyEvent event, int paramStart, int paramEnd) {
        if((!(paramEnd == event.end)) || (!(event.start >= paramStart)))
            return false;
        return true;
    }

    private boolean isBeginOfParam(VerifyEvent event, int paramStart, int paramEnd) {
        if((!(paramStart == event.start)) || (!(event.end <= paramEnd)))
            return false;
        return true;
    }
}
