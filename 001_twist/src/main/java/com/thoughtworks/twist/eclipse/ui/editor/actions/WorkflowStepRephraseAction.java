/*
 * Callback contract for applying a rephrase result to the step a reference points to.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseResult;

public interface WorkflowStepRephraseAction {
	void rephrase(Reference reference, RephraseResult rephraseResult);
}
