/*
 * Supplies the style ranges for the line at a given offset and visual line.
 */
package com.thoughtworks.twist.eclipse.core.editor.styling;

import java.util.List;

import org.eclipse.swt.custom.StyleRange;

public interface ScenarioStyleModel {

	static final int EDITOR_MARGIN = 30;
	
	List<StyleRange> lineStyle(int lineOffset, int currentVisualLine);
	
}
