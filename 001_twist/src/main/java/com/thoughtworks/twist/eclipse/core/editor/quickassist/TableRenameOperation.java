/*
 * An undoable operation that applies a list of table-rename changes in order and reverts them in
 * reverse. It shares the document's undo context so that the editor's history includes it.
 */
package com.thoughtworks.twist.eclipse.core.editor.quickassist;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.table.wizards.IChange;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;

public class TableRenameOperation extends AbstractOperation {
    private final List<IChange> changes;
	private final RuntimeLanguage runtime;
	private final Presentation presentation;

    /**
     * The project argument is accepted but not stored.
     */
    public TableRenameOperation(String label, IDocument document, List<IChange> changes2, RuntimeLanguage runtime, IProject project, Presentation presentation) {
		super(label);
		this.changes = changes2;
		this.runtime = runtime;
		this.presentation = presentation;
		addContext(new ObjectUndoContext(document));
	}
	
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
    	try {
    		return doExecute();
        } finally {
            if (monitor != null) monitor.done();
		}
    }

    /**
     * Each change is attempted even after an earlier one throws, and the presentation is refreshed
     * either way. Every failure writes the same ERROR status, so a single status covers any number
     * of failures. For example, with three changes where the second fails, the first and third
     * stay applied and the ERROR status is returned.
     */
    private IStatus doExecute() {
    	IStatus status = null;
		for(IChange  change : changes){
    		try {
    			change.doChange(runtime);
			} catch (Exception e) {
				status = new org.eclipse.core.runtime.Status(IStatus.ERROR, "com.thoughtworks.twist.core", "Table rename failed");
			}
    	}
		presentation.refreshPresentation();
		return status == null ? new org.eclipse.core.runtime.Status(IStatus.OK, "com.thoughtworks.twist.core", "Table rename successful") : status;
	}

	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
    	return execute(monitor, info);
	}
	
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
    	try {
			return doUndo();
        } finally {
            if (monitor != null) monitor.done();
        }
    }

	/**
	 * Undoes the changes last first, as each was made on what the ones before it left (a column is
	 * renamed in the table's class before the class is). Undo stops at the first failing change and
	 * skips the refresh, so the changes before it stay applied.
	 */
	private IStatus doUndo() {
		try {
			for (int i = changes.size() - 1; i >= 0; i--) {
				changes.get(i).undoChange(runtime);
			}
		} catch (Exception e) {
			return new org.eclipse.core.runtime.Status(IStatus.ERROR, "com.thoughtworks.twist.core", "Table rename failed");
		}
		presentation.refreshPresentation();
		return new org.eclipse.core.runtime.Status(IStatus.OK, "com.thoughtworks.twist.core", "Table rename successful");
	}
}
