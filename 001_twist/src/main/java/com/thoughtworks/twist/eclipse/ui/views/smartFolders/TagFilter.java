/*
 * A ViewerFilter that keeps scenario files whose scenario the model accepts for the current
 * expression, and keeps Project elements. It rejects every other element, folders included. The
 * expression starts as "" and changes only through updateExpression.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.project.TwistProject;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;

import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

final class TagFilter extends ViewerFilter {
	private String tagFilterExpression;
    private final SavedFilterModel model;

	TagFilter(SavedFilterModel model) {
        this.model = model;
		this.tagFilterExpression = "";
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof IFile && TwistProject.isScenario((IResource) element)) 
			return validateTagEXpression(element);
		// The test is against the internal Project class, not IProject; non-scenario files and
		// folders return false.
		return element instanceof Project;
	}

	private boolean validateTagEXpression(Object element) {
		// Looks the scenario up in the plugin's workspace on each call and does not cache it.
		Scenario scenario = twistWorkspace().getScenario((IFile)element);
		return model.isValidScenario(scenario, tagFilterExpression);
	}

	private TwistWorkspace twistWorkspace() {
		return TwistCorePlugin.getDefault().getTwistWorkspace();
	}

	public void updateExpression(String tagFilterExpression) {
		this.tagFilterExpression = tagFilterExpression;
	}

    public String expression() {
        return this.tagFilterExpression;
    }
}
