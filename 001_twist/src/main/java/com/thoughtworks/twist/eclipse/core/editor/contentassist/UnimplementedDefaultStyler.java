/*
 * Styler for the base text of unimplemented step proposals. It defers to its factory, which paints
 * the foreground in the invalid-item colour.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

class UnimplementedDefaultStyler extends StyledString.Styler {
	final UnimplementedStepStylerFactory outer;

	UnimplementedDefaultStyler(UnimplementedStepStylerFactory outer) {
		this.outer = outer;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		this.outer.applyDefaultStyle(textStyle);
	}
}
