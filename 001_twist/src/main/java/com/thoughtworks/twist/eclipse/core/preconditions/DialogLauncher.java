/*
 * Abstracts opening a rephrase dialog seeded with a name and returning its result.
 */
package com.thoughtworks.twist.eclipse.core.preconditions;

import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseResult;

public interface DialogLauncher {
	RephraseResult launch(String name);
}
