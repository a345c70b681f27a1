/*
 * Makes the three stylers a step proposal layers over its display string: base text, parameters,
 * and typed-text matches.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import org.eclipse.jface.viewers.StyledString;

public interface StylerFactory {
	StyledString.Styler defaultStyle();
	StyledString.Styler parameterStyle();
	StyledString.Styler highlightStyle();
}
