package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * A change that runs a runnable, such as writing or deleting a concept file; its undo is the
 * change given with it, or none.
 */
public class RunnableChange extends Change {
	private final Runnable runnable;
	private final Change undo;

	public RunnableChange(Runnable runnable, Change undo) {
		this.runnable = runnable;
		this.undo = undo;
	}

	@Override
	public String getName() {
		return "Concept file";
	}

	@Override
	public void initializeValidationData(IProgressMonitor pm) {
	}

	/**
	 * Always valid: this change holds no state to check before it runs.
	 */
	@Override
	public RefactoringStatus isValid(IProgressMonitor pm) {
		return new RefactoringStatus();
	}

	/**
	 * The runnable runs on every perform. The returned change is kept for undo, and a null undo
	 * means the change cannot be undone.
	 */
	@Override
	public Change perform(IProgressMonitor pm) {
		runnable.run();
		return undo;
	}

	@Override
	public Object getModifiedElement() {
		return null;
	}
}
