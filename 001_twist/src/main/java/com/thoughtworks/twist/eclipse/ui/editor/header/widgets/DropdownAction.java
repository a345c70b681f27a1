/*
 * Menu entry contract: label, accelerator, enabled state and what to run.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets;

public interface DropdownAction {
	public String getLabel();
	public int accelerator();
	public void execute();
	public boolean isEnabled();
}
