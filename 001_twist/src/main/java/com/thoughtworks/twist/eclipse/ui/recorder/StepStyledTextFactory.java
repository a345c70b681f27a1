/*
 * Creates StyledText widgets that act as labels and fills them with prefix, text and suffix, with
 * only the middle text in bold.
 */
package com.thoughtworks.twist.eclipse.ui.recorder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class StepStyledTextFactory {
	public StyledText createStyledText(Composite parent) {
		StyledText styledText = new StyledText(parent, SWT.MULTI | SWT.WRAP);
		// The widget spans two columns of the parent's grid layout; it is not editable or enabled,
		// and takes the parent's background so it blends in.
		styledText.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		styledText.setEditable(false);
		styledText.setEnabled(false);
		styledText.setBackground(parent.getBackground());
		return styledText;
	}

	public StyledText createStyledText(Composite parent, String prefix, String text, String suffix) {
		StyledText styledText = createStyledText(parent);
		record(styledText, prefix, text, suffix);
		return styledText;
	}

	public void record(StyledText styledText, String prefix, String text, String suffix) {
		styledText.setText(prefix + text + suffix);
		// The bold range starts after the prefix and covers just the text. For example, prefix
		// "Step " and text "login" give start 5 and length 5. The range uses the widget's own
		// colours, so only the weight changes.
		StyleRange styleRange = new StyleRange(prefix.length(), text.length(), styledText.getForeground(), styledText
				.getBackground(), SWT.BOLD);
		styledText.setStyleRange(styleRange);
	}
}
