/*
 * Styler for parameters in unimplemented step proposals: the factory's invalid-item foreground,
 * then bold, instead of the parameter colour that implemented steps use.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

class UnimplementedParameterStyler extends StyledString.Styler {
	final UnimplementedStepStylerFactory outer;

	UnimplementedParameterStyler(UnimplementedStepStylerFactory outer) {
		this.outer = outer;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		this.outer.applyDefaultStyle(textStyle);
		StepProposal.bold(textStyle);
	}
}
