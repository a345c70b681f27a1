/*
 * Turns each parameter visited during a sentence traversal into a StyleRange and passes it to a
 * receiver. Dynamic parameters get the dynamic-parameter style and all others get the plain
 * parameter style. Each range starts one character after the reported offset.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions;

import com.thoughtworks.twist.core.elements.DefaultElementProcessor;
import com.thoughtworks.twist.core.fragments.DynamicParameter;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.eclipse.core.editor.styling.StyleRangeFactory;

import org.eclipse.swt.custom.StyleRange;

public final class ParameterStyleProcessor extends DefaultElementProcessor {
	private final StyleRangeReceiver receiver;
	private static final int SKIP_THE_OPEN_QUOTE = 1;

	/**
	 * Callback that decides what to do with each range; PreconditionWidget applies every range
	 * straight to its StyledText.
	 */
	public static interface StyleRangeReceiver {
		void useRange(StyleRange styleRange);
	}

	public ParameterStyleProcessor(StyleRangeReceiver receiver) {
		this.receiver = receiver;
	}
	

	public void parameter(int offset, Parameter parameter) {
		// The parameter's kind selects the style. For a parameter reported at offset 10, either
		// style range begins at 11.
		if (parameter instanceof DynamicParameter) 
			receiver.useRange(StyleRangeFactory.forDynamicParameter(offset + SKIP_THE_OPEN_QUOTE, parameter));
		else
			receiver.useRange(StyleRangeFactory.forParameter(offset + SKIP_THE_OPEN_QUOTE, parameter));
	}
}
