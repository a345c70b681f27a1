/*
 * Styler for the base text of implemented or concept step proposals; it leaves the text style
 * unchanged, so that text keeps the viewer's normal look.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

class ImplementedDefaultStyler extends StyledString.Styler {
	final ImplementedStepStylerFactory outer;

	ImplementedDefaultStyler(ImplementedStepStylerFactory outer) {
		this.outer = outer;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		// do nothing by default
	}
}
