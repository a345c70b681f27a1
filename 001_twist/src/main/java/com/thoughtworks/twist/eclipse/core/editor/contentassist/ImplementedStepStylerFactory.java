/*
 * StylerFactory for steps that are implemented or are concepts. Each call builds a new styler
 * instance that is given this factory, rather than handing out a shared one.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import org.eclipse.jface.viewers.StyledString;

class ImplementedStepStylerFactory implements StylerFactory {

	@Override
	public StyledString.Styler parameterStyle() {
		return new ImplementedParameterStyler(this);
	}

	@Override
	public StyledString.Styler highlightStyle() {
		return new ImplementedHighlightStyler(this);
	}

	@Override
	public StyledString.Styler defaultStyle() {
		return new ImplementedDefaultStyler(this);
	}
}
