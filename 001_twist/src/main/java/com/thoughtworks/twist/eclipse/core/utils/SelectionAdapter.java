/*
 * Routes both plain and default selection events of an SWT widget to one handleSelection method,
 * so subclasses implement a single handler.
 */
package com.thoughtworks.twist.eclipse.core.utils;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public abstract class SelectionAdapter implements SelectionListener {

	protected abstract void handleSelection(SelectionEvent e);

	public void widgetDefaultSelected(SelectionEvent e) {
		handleSelection(e);
	}

	public void widgetSelected(SelectionEvent e) {
		handleSelection(e);
	}
}
