/*
 * Styler for the parts of an implemented or concept step proposal that match what the user typed.
 * It marks them by setting the background to the plugin's proposal-highlight colour and leaves the
 * foreground and font as they are.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

class ImplementedHighlightStyler extends StyledString.Styler {
	final ImplementedStepStylerFactory outer;

	ImplementedHighlightStyler(ImplementedStepStylerFactory outer) {
		this.outer = outer;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		textStyle.background = PluginRegistry.getColor("PROPOSAL_HIGHLIGHT_BACKGROUND");
	}
}
