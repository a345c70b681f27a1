/*
 * Starts a manual run. It clears the shared console output, merges the given listeners into one
 * CompositeTestListener and builds a ManualExecutionDriver that opens real dialogs.
 * ManualScenarioExecutor then walks the scenario collection with them.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.execution.CompositeScenarioCollection;
import com.thoughtworks.twist.core.execution.ManualScenarioExecutor;
import com.thoughtworks.twist.core.execution.ScenarioCollection;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.eclipse.utils.FileUtils;
import com.thoughtworks.twist.messaging.service.editor.CompositeTestListener;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class ManualExecutionLaunch implements ExecutionLaunch {
	private final ScenarioCollection scenariosCollection;

	/**
	 * Eclipse files are converted with FileUtils.asFiles and wrapped in one
	 * CompositeScenarioCollection.
	 */
	public ManualExecutionLaunch(IFile... files){		
		scenariosCollection = new CompositeScenarioCollection(FileUtils.asFiles(files));
	}	
	
	public ManualExecutionLaunch(ScenarioCollection scenariosCollection) {
		this.scenariosCollection = scenariosCollection;
	}

	public void execute(IProject project, List<TestListener> listeners) {
		EclipseConsoleOutputListener.getInstance().clear();
		CompositeTestListener testListener = new CompositeTestListener(listeners);
		ManualExecutionDriver executionDriver = new ManualExecutionDriver(testListener, new ManualExecutionDialogFactory());
		// The same composite listener goes to both the executor and the driver, so statuses and
		// comments reach every listener.
		new ManualScenarioExecutor(testListener, executionDriver, scenariosCollection ).execute();
	}	

}
