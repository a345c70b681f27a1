/*
 * Turns a text offset into a ClickedParameter by walking the scenario to find the parameter whose
 * span contains that offset, then notifying a ParameterClickListener. Parameters on other lines
 * are ignored, and a counter kept for each click gives the clicked parameter's position on its
 * line.
 */
package com.thoughtworks.twist.eclipse.ui.editor;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.VisualOffset;
import com.thoughtworks.twist.core.elements.DefaultElementProcessor;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

public class ParameterClickAdaptor {
	private final Scenario scenario;
	private final ParameterClickListener listener;

	public ParameterClickAdaptor(Scenario scenario, ParameterClickListener listener) {
		this.scenario = scenario;
		this.listener = listener;
	}

	public void handleClick(int offset) {
		ParameterProcessor processor = new ParameterProcessor(offset);
		scenario.process(processor);
	}

	public static interface ParameterClickListener {

		void parameterClicked(ClickedParameter clickedParameter);
	}
	
	private class ParameterProcessor extends DefaultElementProcessor {
		private VisualOffset offsetClicked;
		/**
		 * Incremented only for parameters on the clicked line that miss, so a hit reports how many
		 * parameters precede it.
		 */
		private int paramIndex = 0;

		public ParameterProcessor(int offset) {
			this.offsetClicked = scenario.visualOffsetFor(offset);
		}
		
		@Override
		public void parameter(int offset, Parameter parameter) {
			VisualOffset visualOffset = scenario.visualOffsetFor(offset);
			if (!offsetClicked.isOnSameLine(visualOffset)) {
				return;
			}
			// The line is cast to ListItem, so a parameter on any other kind of line raises
			// ClassCastException.
			ListItem line = (ListItem) visualOffset.toActualOffset().line();
			int lineNo = visualOffset.toLineNumber();
			if (isClickOnDesiredParameter(offset, parameter)) {
				listener.parameterClicked(new ClickedParameter(lineNo, line, paramIndex));
			} else {
				paramIndex++;
			}
		}
		
		private boolean isClickOnDesiredParameter(int startOffset, Parameter parameter) {
			// The span allows one extra character for a quote and includes both ends: a parameter
			// starting at 10 with visible length 5 matches clicks from 10 to 16.
			int endOffset = startOffset + parameter.visibleLength() + "\"".length();
			int visualClickOffset = offsetClicked.offset();
			if (startOffset <= visualClickOffset && visualClickOffset <= endOffset) {
				return true;
			}
			return false;
		}
	}
}
