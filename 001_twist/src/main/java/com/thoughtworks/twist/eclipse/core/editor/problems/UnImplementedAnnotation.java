/*
 * An editor annotation of the unimplemented type whose text is a problem's message; the false
 * argument makes it non-persistent.
 */
package com.thoughtworks.twist.eclipse.core.editor.problems;

import com.thoughtworks.twist.core.Problem;

import org.eclipse.jface.text.source.Annotation;

public class UnImplementedAnnotation extends Annotation {

    public static final String TYPE = "com.thoughtworks.twist.ui.unimplemented";
    public static final String MARKER_TYPE = "com.thoughtworks.twist.eclipse.ui.scenarioproblem";

    public UnImplementedAnnotation(Problem problem) {
        super(TYPE, false, problem.getMessage());
    }

}
