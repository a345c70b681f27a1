/*
 * Styler for typed-text matches in unimplemented step proposals. It keeps the factory's
 * invalid-item foreground and adds the proposal-highlight background, so a highlighted match still
 * looks unimplemented.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

class UnimplementedHighlightStyler extends StyledString.Styler {
	final UnimplementedStepStylerFactory outer;

	UnimplementedHighlightStyler(UnimplementedStepStylerFactory outer) {
		this.outer = outer;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		this.outer.applyDefaultStyle(textStyle);
		textStyle.background = PluginRegistry.getColor("PROPOSAL_HIGHLIGHT_BACKGROUND");
	}
}
