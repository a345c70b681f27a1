/*
 * Builds a one-column composite holding a wrapping label that spans the width and shows the fixed
 * LABEL_TEXT instructions.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TextLabel {

	/**
	 * The embedded newline forces a break before the second sentence part.
	 */
	public static final String LABEL_TEXT = "Select the columns from the 'Available Columns' list on the left and add them into the \n'Columns in Scenario' list on the right.";

	public TextLabel(Composite parent, String text) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Takes extra horizontal space but not vertical.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		composite.setLayout(new GridLayout(1, false));

		Label label = new Label(composite, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		label.setText(LABEL_TEXT);
	}

}
