/*
 * Highlights clicked parameters in a StyledText while a sentence is traversed. Each parameter
 * callback counts parameters in visit order, and for every clicked parameter whose position equals
 * that count it applies a clicked-parameter style range that starts one character past the
 * reported offset.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions;

import com.thoughtworks.twist.core.elements.DefaultElementProcessor;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.eclipse.core.editor.styling.StyleRangeFactory;
import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

import java.util.List;

import org.eclipse.swt.custom.StyledText;

public class ClickedParameterStyleProcessor extends DefaultElementProcessor {
	private final List<ClickedParameter> clickedParameters;
	private final StyledText styledText;
	/**
	 * Zero-based index of the next parameter to be visited; it starts at 0 and is never reset, so
	 * a second traversal with the same instance would keep counting from where the first stopped.
	 */
	private int paramPosition;
	private static final int SKIP_PARAMETER_QUOTE = 1;

	public ClickedParameterStyleProcessor(List<ClickedParameter> clickedParameters, StyledText styledText) {
		this.clickedParameters = clickedParameters;
		this.styledText = styledText;
	}
	
	public void parameter(int offset, Parameter parameter) {
		for (ClickedParameter clickedParameter : clickedParameters) {
			if (clickedParameter.getParameterPosition() == paramPosition)
				styledText.setStyleRange(StyleRangeFactory.forClickedParameter(offset + SKIP_PARAMETER_QUOTE, clickedParameter));
		}
		// Advances whether or not anything matched, so the count stays aligned with parameter
		// order: the third parameter visited is compared as position 2.
		paramPosition++;
	}
}
