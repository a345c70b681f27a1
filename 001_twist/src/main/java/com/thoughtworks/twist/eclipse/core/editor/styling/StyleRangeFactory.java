/*
 * Builds style ranges for parameters. Dynamic and plain parameters are bold in their own registry
 * colours over the parameter's visible length. A clicked parameter has normal weight in the
 * clicked colour.
 */
package com.thoughtworks.twist.eclipse.core.editor.styling;

import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

public class StyleRangeFactory {
	public static StyleRange forDynamicParameter(int offset, Parameter parameter) {
		return new StyleRange(offset, parameter.visibleLength(), PluginRegistry.getColor("DYNAMIC_PARAMETER_FOREGROUND"), null, SWT.BOLD);
	}

	public static StyleRange forParameter(int offset, Parameter parameter) {
		return new StyleRange(offset, parameter.visibleLength(), PluginRegistry.getColor("PARAMETER_FOREGROUND"), null, SWT.BOLD);
	}

	/**
	 * The length comes from the clicked value's text rather than from a visible length.
	 */
	public static StyleRange forClickedParameter(int offset, ClickedParameter clickedParameter) {
		int paramLength = clickedParameter.value().length();
		return new StyleRange(offset, paramLength, PluginRegistry.getColor("CLICKED_PARAMETER_FOREGROUND"), null, SWT.NORMAL);
	}

}
