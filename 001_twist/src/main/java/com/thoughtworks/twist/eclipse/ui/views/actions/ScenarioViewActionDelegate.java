/*
 * Base for actions in the scenario view. selectionChanged keeps the latest empty or resource
 * selection and enables the action only when it is non-empty. run expands the whole tree and
 * copies the selection into resources. It drops project nodes when projects and scenario files are
 * picked together, then calls the subclass's doRun. init must come before run, because run uses
 * the view stored there.
 */
package com.thoughtworks.twist.eclipse.ui.views.actions;

import com.thoughtworks.twist.eclipse.ui.views.ScenarioView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public abstract class ScenarioViewActionDelegate implements
		IViewActionDelegate
{
	private ScenarioView view;
	private ISelection selection;

	public void init(final IViewPart view)
	{
		// The cast requires the hosting view to be a ScenarioView.
		this.view = (ScenarioView) view;
	}

	public void run(final IAction action)
	{
		final TreeViewer treeViewer = view.getTreeViewer();
		treeViewer.expandAll();
		// selection stays null until selectionChanged stores one; run then does nothing beyond
		// expanding the tree.
		if (selection != null) {
			if (selection.isEmpty())
				return;

			// A stored non-empty selection has passed isSelectionFromScenarioView, so it is an
			// IStructuredSelection and the cast holds.
			performOnSelection(((IStructuredSelection) selection).toArray(),
					action);
		}
	}

	private void performOnSelection(final Object[] array, final IAction action)
	{
		final IResource[] visibleItems = new IResource[array.length];
		// System.arraycopy checks each element's type, so a non-resource element raises
		// ArrayStoreException.
		System.arraycopy(array, 0, visibleItems, 0, array.length);
		ISelection selection = new StructuredSelection(visibleItems);
		// Example: [project P, file a] becomes [a]; [project P] alone is kept, so the subclass
		// still sees the project.
		if (hasProjectAndScenariosSelected(visibleItems))
		{
			selection = new StructuredSelection(
					removeProjectSelection(visibleItems));
		}
		doRun(action, selection);
	}

	private IResource[] removeProjectSelection(final IResource[] resources)
	{
		final List<IResource> selection = new ArrayList<IResource>(Arrays
				.asList(resources));
		final Iterator<IResource> itr = selection.iterator();
		while (itr.hasNext())
		{
			final IResource resource = itr.next();
			if (resource instanceof IProject)
				itr.remove();
		}
		return selection.toArray(new IResource[] {});
	}

	/**
	 * True when at least one project and at least one file are present; folders count as neither.
	 */
	private boolean hasProjectAndScenariosSelected(
			final IResource[] treeItems)
	{
		boolean isProjectSelected = false;
		boolean isOneOrMoreScenarioSelected = false;
		for (final IResource resource : treeItems)
		{
			if (resource instanceof IProject)
				isProjectSelected = true;
			else if (resource instanceof IFile)
				isOneOrMoreScenarioSelected = true;
		}
		if (isProjectSelected && isOneOrMoreScenarioSelected)
			return true;
		return false;
	}

	protected abstract void doRun(IAction action, ISelection selection);

	public void selectionChanged(final IAction action,
			final ISelection newSelection)
	{
		// Empty selections are stored. A non-empty selection whose first element is not a resource
		// is ignored, so the action keeps the last scenario-view selection.
		if (newSelection.isEmpty()
				|| isSelectionFromScenarioView(newSelection))
		{
			selection = newSelection;
		}
		action.setEnabled(selection != null && !selection.isEmpty());
	}

	private boolean isSelectionFromScenarioView(final ISelection selection)
	{
		if (!(selection instanceof IStructuredSelection))
			return false;
		final IStructuredSelection strSelection = (IStructuredSelection) selection;

		// Only the first element's class is tested.
		final Class firstElementClass = strSelection.getFirstElement()
				.getClass();

		if (IResource.class.isAssignableFrom(firstElementClass)
				|| IProject.class.isAssignableFrom(firstElementClass))
			return true;

		return false;
	}

	protected ISelection getSelection()
	{
		return selection;
	}
}
