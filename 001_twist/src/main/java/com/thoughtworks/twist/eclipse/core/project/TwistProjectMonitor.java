/*
 * Turns workspace resource change events into TwistProjectListener callbacks. The constructor
 * registers with the workspace and dispose unregisters, so an instance keeps receiving events
 * until disposed. For each event, resourceChanged first reports a project about to close or be
 * deleted. Next it reports a rename when the root delta shows exactly one project removed and one
 * added. Then it walks the delta tree, reporting .scn files added, removed or changed by name, and
 * projects that became open. Listeners are called synchronously in the order they were added.
 */
package com.thoughtworks.twist.eclipse.core.project;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;

public class TwistProjectMonitor implements IResourceChangeListener {

	/**
	 * Plain list: a listener added twice is called twice, and removeProjectListener removes one
	 * occurrence.
	 */
	private List<TwistProjectListener> listeners = new ArrayList<TwistProjectListener>();

	public TwistProjectMonitor() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	public void resourceChanged(IResourceChangeEvent event) {
		// These checks are independent, so one event may trigger more than one kind of callback.
		if (isProjectClosed(event))
			fireProjectRemoved((IProject) event.getResource());
		
		if (isProjectRenamed(event.getDelta()))
			fireProjectRenamed(oldProject(event.getDelta()), newProject(event.getDelta()));
			
		// Events such as pre-close and pre-delete carry no delta.
		if (event.getDelta() != null)
			processDelta(event.getDelta());
	}

	private boolean isProjectClosed(IResourceChangeEvent event) {
		// PRE_CLOSE and PRE_DELETE events name the affected project through getResource(), before
		// the project goes away.
		if (event.getResource() instanceof IProject && (event.getType() == IResourceChangeEvent.PRE_CLOSE
				|| event.getType() == IResourceChangeEvent.PRE_DELETE))
			return true;
		return false;
	}

	private void processDelta(IResourceDelta delta) {
		// The root delta itself is never processed, only its descendants, and each child is
		// handled before its own children.
		for (IResourceDelta child : delta.getAffectedChildren()) {
			processChildDelta(child);
			if (child.getAffectedChildren().length > 0) {
				this.processDelta(child);
			}
		}
	}

	private void processChildDelta(IResourceDelta child) {
		// A resource counts as a scenario only when it is a file ending in .scn; every other
		// resource is checked as a project.
		if (isScenario(child.getResource()))
			processScenario(child);
		else
			processProject(child);
	}

	private void processScenario(IResourceDelta child) {
		// Kinds are bit flags, so each is tested separately; only the file name, without folder or
		// project, is passed on.
		if ((IResourceDelta.ADDED & child.getKind()) != 0)
			fireScenarioAdded(resourceName(child));
		if ((IResourceDelta.REMOVED & child.getKind()) != 0)
			fireScenarioRemoved(resourceName(child));
		if ((IResourceDelta.CHANGED & child.getKind()) != 0)
			fireScenarioChanged(resourceName(child));
	}

	private String resourceName(IResourceDelta child) {
		return child.getResource().getName();
	}

	private void processProject(IResourceDelta delta) {
		// OPEN means the open state changed, and fireOpenProjects fires only if the project is now
		// open, so closing fires nothing here. Deltas with MOVED_FROM are skipped so a renamed
		// project is reported through projectRenamed rather than as added.
		if (delta.getResource() instanceof IProject
				&& (delta.getFlags() & IResourceDelta.OPEN) != 0
				&& (delta.getFlags() & IResourceDelta.MOVED_FROM) == 0) {
			fireOpenProjects(project(delta));
		}
	}
	
	private IProject oldProject(IResourceDelta delta) {
		// Valid only after isProjectRenamed returned true, which guarantees exactly one removed
		// and one added child.
		return (IProject) delta.getAffectedChildren(IResourceDelta.REMOVED)[0].getResource();
	}

	private IProject newProject(IResourceDelta delta) {
		return (IProject) delta.getAffectedChildren(IResourceDelta.ADDED)[0].getResource();
	}
	
	private boolean isProjectRenamed(IResourceDelta delta) {
		if (delta == null) 
			return false;
		IResourceDelta[] deletedProjects = delta.getAffectedChildren(IResourceDelta.REMOVED);
		IResourceDelta[] addedProjects = delta.getAffectedChildren(IResourceDelta.ADDED);
		
		// Example: renaming project A to B gives a root delta with A REMOVED and B ADDED, which
		// matches; two projects added together do not.
		if (deletedProjects.length == 1 && addedProjects.length == 1 
				&& addedProjects[0].getResource() instanceof IProject
					&& deletedProjects[0].getResource() instanceof IProject)
			
			return true;
			
		return false;
	}

	private void fireOpenProjects(IProject project) {
		if (project.isOpen())
			fireProjectAdded(project);
	}

	private void fireScenarioAdded(String scenarioName) {
		for (TwistProjectListener listener : listeners) {
			listener.scenarioAdded(scenarioName);
		}
	}
	
	private void fireScenarioRemoved(String scenarioName) {
		for (TwistProjectListener listener : listeners) {
			listener.scenarioRemoved(scenarioName);
		}
	}

	private void fireScenarioChanged(String scenarioName) {
		for (TwistProjectListener listener : listeners) {
			listener.scenarioChanged(scenarioName);
		}
	}

	public boolean isScenario(IResource resource) {
		return TwistProject.isScenario(resource);
	}

	private void fireProjectAdded(IProject project) {
		for (TwistProjectListener listener : listeners) {
			listener.projectAdded(project);
		}
	}
	
	private void fireProjectRenamed(IProject oldProject, IProject newProject) {
		for (TwistProjectListener listener : listeners) {
			listener.projectRenamed(oldProject, newProject);
		}
	}
	
	private void fireProjectRemoved(IProject project) {
		for (TwistProjectListener listener : listeners) {
			listener.projectRemoved(project);
		}
	}

	private IProject project(IResourceDelta delta) {
		return (IProject) delta.getResource();
	}

	public void addProjectListener(TwistProjectListener listener) {
		listeners.add(listener);
	}
	
	public void removeProjectListener(TwistProjectListener projectListener){
		listeners.remove(projectListener);
	}

	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
	}
}
