/*
 * Converts a raw tree selection into the selection the view exposes, based on what it contains.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import com.thoughtworks.twist.eclipse.ui.views.ScenarioView;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

class SelectionFactory {
	/**
	 * Checks run in order. One IProject gives a SingleProjectSelection. One other resource gives a
	 * selection of just that element. Resources from more than one project give EMPTY. Anything
	 * else is returned unchanged. The project check must come first, because an IProject is also
	 * an IResource. Example: two files from projects A and B give EMPTY, while two files from A
	 * come back as they were.
	 */
	public static IStructuredSelection getSelection(ISelection selection, TreeViewer viewer) {
		if (!(selection instanceof IStructuredSelection))
			return StructuredSelection.EMPTY;

		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		Object[] selections = structuredSelection.toArray();
		if (isSingleProjectSelected(selections)) {
			IProject project = (IProject) selections[0];
			return new ScenarioView.SingleProjectSelection(project, viewer);
		}
		if (isSingleScenarioSelected(selections))
			return new StructuredSelection(selections[0]);
		if (isMulipleProjectSeleced(selections))
			return StructuredSelection.EMPTY;

		return structuredSelection;
	}

	private static boolean isSingleScenarioSelected(Object[] array) {
		if (array.length == 1 && array[0] instanceof IResource) {
			return true;
		}
		return false;
	}

	public static boolean isSingleProjectSelected(Object[] array) {
		if (array.length == 1 && array[0] instanceof IProject) {
			return true;
		}
		return false;
	}

	private static boolean isMulipleProjectSeleced(Object[] array) {
		IResource[] resources = new IResource[array.length];
		// Copies the elements into an IResource array so each one's project name can be read.
		System.arraycopy(array, 0, resources, 0, array.length);
		return hasMultipleProjects(resources);
	}

	/**
	 * Counts distinct project names; an empty array gives false, so an empty selection is returned
	 * unchanged.
	 */
	private static boolean hasMultipleProjects(IResource[] items) {
		Set<String> projects = new HashSet<String>();
		for (IResource item : items) {
			String project = item.getProject().getName();
			projects.add(project);
		}
		if (projects.size() > 1) {
			return true;
		}
		return false;
	}
}
