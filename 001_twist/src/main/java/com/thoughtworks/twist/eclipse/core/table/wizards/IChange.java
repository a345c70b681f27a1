/*
 * Declares a reversible edit made through a runtime language, with a matching undo.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;

public interface IChange
{
	public void doChange(RuntimeLanguage runtimeLanguage);
	public void undoChange(RuntimeLanguage runtimeLanguage);
}
