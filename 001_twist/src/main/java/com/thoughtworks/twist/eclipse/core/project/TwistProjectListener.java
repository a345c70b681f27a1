/*
 * Callbacks through which TwistProjectMonitor reports project opens, removals and renames, and
 * scenario file changes, the latter by file name only.
 */
package com.thoughtworks.twist.eclipse.core.project;

import org.eclipse.core.resources.IProject;

public interface TwistProjectListener {
	void projectAdded(IProject project);
	void projectRemoved(IProject project);
	void scenarioAdded(String scenarioName);
	void scenarioRemoved(String scenarioName);
	void scenarioChanged(String scenarioName);
	void projectRenamed(IProject oldProject, IProject newProject);
}
