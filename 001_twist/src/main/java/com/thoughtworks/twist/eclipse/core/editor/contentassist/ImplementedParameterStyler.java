/*
 * Styler for parameter ranges in implemented or concept step proposals. It sets the foreground to
 * the plugin's parameter colour and then makes the text bold through StepProposal.bold.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

class ImplementedParameterStyler extends StyledString.Styler {
	final ImplementedStepStylerFactory outer;

	ImplementedParameterStyler(ImplementedStepStylerFactory outer) {
		this.outer = outer;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		textStyle.foreground = PluginRegistry.getColor("PARAMETER_FOREGROUND");
		StepProposal.bold(textStyle);
	}
}
