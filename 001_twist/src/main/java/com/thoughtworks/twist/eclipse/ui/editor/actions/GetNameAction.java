/*
 * Line action that records a menu label for the element it visits: Show Concept for a concept
 * item, Show Code for a class or method reference.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.LineAction;
import com.thoughtworks.twist.core.reference.Reference;

public class GetNameAction implements LineAction {
    private static final String SHOW_CODE = "&Show Code";
    private static final String SHOW_CONCEPT = "&Show Concept";
    public static final String DEFAULT = SHOW_CODE;
    /**
     * Until a visit happens, the label is Show Code.
     */
    private String name = DEFAULT;
    
    public void forClass(Reference element) {
        name = SHOW_CODE;
    }

    public void forConcept(ExtractedListItem extractedListItem) {
        name = SHOW_CONCEPT;
    }

    public void forMethod(MethodReference element) {
        name = SHOW_CODE;
    }
    
    /**
     * Returns the label from the most recent visit.
     */
    public String getName() {
        return name;
    }
}
