package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.eclipse.core.utils.Resources;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * The last change of a refactoring that rewrote scenarios: it refreshes the open scenario editors,
 * and so does its undo.
 */
public class RefreshUIChange extends Change {

	@Override
	public String getName() {
		return "Refresh scenario editors";
	}

	@Override
	public void initializeValidationData(IProgressMonitor pm) {
	}

	@Override
	public RefactoringStatus isValid(IProgressMonitor pm) {
		// There is nothing to validate, so the change is always valid.
		return new RefactoringStatus();
	}

	@Override
	public Change perform(IProgressMonitor pm) {
		Resources.refreshScenarioEditors();
		// The undo is another refresh, so undo and redo both leave the editors refreshed.
		return new RefreshUIChange();
	}

	@Override
	public Object getModifiedElement() {
		// It changes no element of its own.
		return null;
	}
}
