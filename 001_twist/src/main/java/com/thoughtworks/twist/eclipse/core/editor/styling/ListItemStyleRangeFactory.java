/*
 * Makes the style range covering a list item at an offset. Commented items get italic text in the
 * commented-item colour. Other items get a range with no colours or font style set.
 */
package com.thoughtworks.twist.eclipse.core.editor.styling;

import com.thoughtworks.twist.core.line.CommentedListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;

public class ListItemStyleRangeFactory {
	public static StyleRange getStyleRange(int offset, ListItem item) {
		if (item instanceof CommentedListItem) {
			return new StyleRange(offset, item.length(), color("FOREGROUND_COLOR_FOR_COMMENTED_LIST_ITEM"), null, SWT.ITALIC);
		}
		return new StyleRange(offset, item.length(), null, null);
	}

	private static Color color(String color) {
		return TwistCorePlugin.getDefault().getColorRegistry().getColor(color);
	}
}
