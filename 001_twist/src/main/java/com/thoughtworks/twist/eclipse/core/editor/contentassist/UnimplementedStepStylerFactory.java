/*
 * StylerFactory for proposals whose step is neither implemented nor a concept. Each styler it
 * builds calls back into applyDefaultStyle, so all three share the invalid-item foreground.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

class UnimplementedStepStylerFactory implements StylerFactory {
	@Override
	public StyledString.Styler parameterStyle() {
		return new UnimplementedParameterStyler(this);
	}

	@Override
	public StyledString.Styler highlightStyle() {
		return new UnimplementedHighlightStyler(this);
	}

	@Override
	public StyledString.Styler defaultStyle() {
		return new UnimplementedDefaultStyler(this);
	}

	/**
	 * Each of the three stylers calls this first, so any bold or background they add sits on top
	 * of this foreground.
	 */
	final void applyDefaultStyle(TextStyle textStyle) {
		textStyle.foreground = PluginRegistry.getColor("INVALID_ITEM_FOREGROUND");
	}
}
