/*
 * Styles the parameters of a parsed sentence in a StyledText, acting as the element processor that
 * the sentence traversal is given. Each parameter is drawn bold in the parameter foreground with
 * the "VerdanaBold10" font from the plugin registry. A parameter also gets the block background
 * when its visible text matches one of the supplied existing parameters.
 */
package com.thoughtworks.twist.eclipse.ui.styles;

import com.thoughtworks.twist.core.elements.DefaultElementProcessor;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.styling.ScenarioElementLineStyleModel;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;

public class RenameLineStyleModel extends DefaultElementProcessor {
    private final StyledText text;
    private final List<Parameter> existingParameters;

    /**
     * existingParameters may be null, which means no parameter receives the block background.
     */
    public RenameLineStyleModel(StyledText text, List<Parameter> existingParameters) {
	this.text = text;
	this.existingParameters = existingParameters;
    }

    @Override
    public void parameter(int offset, Parameter parameter) {
	// A null background leaves the widget's normal background showing.
	Color backgroundColor = null;
	if (parameterIsContainedInExistingParameter(parameter)) {
	    backgroundColor = ScenarioElementLineStyleModel.BLOCK_PARAMETER_BACKGROUND;
	}
	// The length covers the two quote characters around the visible text. A parameter with visible
	// length 5 styles 7 characters starting at offset.
	StyleRange range = new StyleRange(offset, "\"".length() * 2 + parameter.visibleLength(), ScenarioElementLineStyleModel.PARAMETER_FOREGROUND, backgroundColor, SWT.BOLD);
	range.font = TwistCorePlugin.getDefault().getFontRegistry().get("VerdanaBold10");
	text.setStyleRange(range);
    }

    /**
     * Compares only visible text, with case-sensitive equals, and returns false for a null list.
     */
    private boolean parameterIsContainedInExistingParameter(Parameter parameter) {
	if (existingParameters == null) {
	    return false;
	}
	for (Parameter param : existingParameters) {
	    if (parameter.visibleText().equals(param.visibleText())) {
		return true;
	    }
	}
	return false;
    }

    public void applyStyle(Sentence parse) {
	// Traversal starts at offset 0 with this object as the processor, and the offsets it hands to
	// parameter are applied to the widget unchanged.
	parse.traverse(0, this);
    }

}
