/*
 * Tracks one quoted parameter inside dialog text as the span from start to end over its quoted
 * form, and vetoes SWT edits that touch that span when the part is in a given list. Equality
 * depends only on the trimmed text, so two parts at different offsets with the same text are
 * equal.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;

class DialogParameterPart {
    protected int start;
    protected String text;
    protected int end;
    
    public DialogParameterPart(String text, int start) {
        // The stored text includes quotes: "abc" at start 4 becomes the quoted form of length 5,
        // so end is 9.
        this.text = quote(text);
        this.start = start;
        this.end = this.start + this.text.length();
    }
    
    private String quote(String text) {
        return new StringBuilder().append("\"").append(text).append("\"").toString();
    }
    
    public boolean contains(int offset) {
        // end-1 leaves out the closing quote: with start 4 and end 9, offsets 4 to 7 match and 8
        // does not.
        if (start <= offset && offset < end-1) 
            return true;
        return false;
    }

    public void setSelection(StyledText methodNameText) {
		methodNameText.setSelection(start, end);
	}
    
    public void handleVerifyEvent(VerifyEvent e, List<DialogParameterPart> existingParameters) {
		// An edit touches the span unless it ends at or before start or begins at or after end.
		if(isOutsideBoundary(e)) return;
		if(!containedInParamList(existingParameters)) return;
		// Setting doit to false cancels the edit.
		e.doit = false;
	}
    
    private boolean isOutsideBoundary(VerifyEvent e) {
		return e.end <= start || e.start >= end;
	}
    
    private boolean containedInParamList( List<DialogParameterPart> existingParameters) {
		for (DialogParameterPart parameter : existingParameters) {
			// Uses equals, so any listed part with the same trimmed text counts, whatever its
			// offsets.
			if(parameter.equals(this)) 	return true;
		}
		return false;
	}
    
	public boolean containedIn(int start, int end) {
		// True only when the whole range lies inside this span, bounds included.
		if(this.start <= start && this.end >= end){
			return true;
		}
		return false;
	}
    
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DialogParameterPart other = (DialogParameterPart) obj;
		if (text == null) {
			if (other.text != null)	return false;
			return true;
		} else if (!text.trim().equals(other.text == null ? null : other.text.trim()))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append("Start=").append(start).append(", Text=").append(text).toString();
	}

	public String text() {
		String trim = text.trim();
		// Strips everything up to the first quote and from the last quote on: the quoted form of
		// abc gives back abc.
		return trim.substring(trim.indexOf("\"")+1, trim.lastIndexOf("\""));
	}
}
