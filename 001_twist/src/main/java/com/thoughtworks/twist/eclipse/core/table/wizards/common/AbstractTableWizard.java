/*
 * Base for wizards that edit scenario tables. Subclasses add pages and supply the workspace
 * operation that runs on finish. initialize must set the document before that operation needs it.
 * performFinish first runs an overridable check, then runs the operation in the wizard's container
 * through a workbench adapter scheduled on the workspace root.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.editor.table.Column;

import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.internal.ui.actions.WorkbenchRunnableAdapter;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.wizard.Wizard;

abstract public class AbstractTableWizard extends Wizard
{
	protected final ScenariosModel scenariosModel;
	protected IDocument document;

    public AbstractTableWizard(ScenariosModel scenariosModel)
    {
        this.scenariosModel = scenariosModel;
    }

    abstract public void addPages();

	public final void initialize(IDocument document)
	{
		this.document = document;
	}

	
	public boolean performFinish()
	{
		boolean shouldContinue = beforePerformFinish();
		if (!shouldContinue)
		{
			return false;
		}
		IWorkspaceRunnable op = createWorkspaceRunnableForPerformFinish();
		IRunnableWithProgress runnable = new WorkbenchRunnableAdapter(op, ResourcesPlugin.getWorkspace().getRoot());

		try
		{
			// Runs on the calling thread (not forked) and cannot be cancelled. Any failure is
			// rethrown unchecked rather than returned as false.
			getContainer().run(false, false, runnable);
			return true;
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Subclasses return false here to stop the finish before any workspace change is made.
	 */
	protected boolean beforePerformFinish()
	{
		return true;
	}

	
	
	protected static String [] columnsAsString(List<Column> columns)
	{
		return ScenariosModel.asColumnNames(columns).toArray(new String[0]);
	}

	

	protected abstract IWorkspaceRunnable createWorkspaceRunnableForPerformFinish();
}
