/*
 * Groups several undoable operations into one, run in the order they were added and undone in
 * reverse. execute stops at the first failing child and undoes the ones already performed before
 * reporting the failure, and redo simply runs execute again.
 */
package com.thoughtworks.twist.eclipse.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.ICompositeOperation;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

final class CompositeUndoableOperation extends AbstractOperation implements
		ICompositeOperation {
	private List<IUndoableOperation> operations = new ArrayList<IUndoableOperation>();
	
	public void add(IUndoableOperation operation) {
		operations.add(operation);
	}

	public void remove(IUndoableOperation operation) {
		operations.remove(operation);
	}

	public CompositeUndoableOperation(String label) {
		super(label);
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		
		List<IUndoableOperation> operationsPerformed = new ArrayList<IUndoableOperation>();
		
		// If A succeeds and B returns a non-OK status, A is undone, B's status is returned and C
		// never runs; an ExecutionException from B undoes A the same way and is then rethrown.
		for (IUndoableOperation operation : operations) {
			try {
				IStatus executeStatus = operation.execute(monitor, info);
				if (executeStatus.isOK()) {
					operationsPerformed.add(operation);
				}
				else {
					undoAll(operationsPerformed, monitor, info);
					return executeStatus;
				}
			} catch (ExecutionException ex) {
				undoAll(operationsPerformed, monitor, info);
				throw ex;
			}
		}

		return Status.OK_STATUS;
	}

	private void undoAll(List<IUndoableOperation> operationsPerformed, IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		for (IUndoableOperation iUndoableOperation : operationsPerformed) {
			iUndoableOperation.undo(monitor, info);
		}
	}

	public IStatus redo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		return execute(monitor, info);
	}

	public IStatus undo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		
		List<IUndoableOperation> reversedOrder = new ArrayList<IUndoableOperation>(operations);
		// Children added as A, B, C are undone as C, B, A, so each undo sees the state its own
		// execute left.
		Collections.reverse(reversedOrder);
		
		for (IUndoableOperation operation : reversedOrder) {
			operation.undo(monitor, info);
		}

		return Status.OK_STATUS;
	}

	@Override
	public void dispose() {
		// Children are disposed before the composite itself.
		for (IUndoableOperation operation : operations) {
			operation.dispose();
		}

		super.dispose();
	}
}
