package com.thoughtworks.twist.eclipse.core.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.ui.views.execution.SuiteExecutionResult;
import com.thoughtworks.twist.tests.Workbench;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

public class TwistWorkspaceTest {

	// P9: the workspace model follows edits, renames (with the data table) and deletes of scenarios, and keeps 10 runs
	@Test
	public void theModelFollowsTheScenarioFilesAndKeepsTheLastTenRuns() throws Exception {
		TwistCorePlugin plugin = TwistCorePlugin.getDefault();
		TwistWorkspace workspace = plugin.getTwistWorkspace();
		IProject project = Workbench.twistProject("twist-workspace");
		try {
			IFile login = Workbench.write(project, "scenarios/login.scn", "h1. Login\n");
			// The data table is the scenario's file name plus ".csv"; the move below is expected
			// to rename it too.
			Workbench.write(project, "scenarios/login.scn.csv", "user\nbob\n");
			// The second write replaces the text, so the model must reflect the last write.
			Workbench.write(project, "scenarios/login.scn", "h1. Login\n\nLogin Workflow:\n# enter <user>\n");
			assertEquals("h1. Login\n\nLogin Workflow:\n# enter <user>\n", workspace.getScenario(login).markedupText());
			assertTrue(workspace.getScenarioFilesInProject(project).contains(login));

			// The relative path resolves against the file's parent, so the file stays in
			// scenarios. The space in the name is part of the check.
			login.move(new Path("sign in.scn"), true, null);
			// The model update and the renaming of the .csv file happen after the move, so the
			// test waits for the jobs.
			Workbench.waitForJobs();
			IFile signIn = project.getFile("scenarios/sign in.scn");
			assertTrue(workspace.getScenarioFilesInProject(project).contains(signIn));
			assertFalse(workspace.getScenarioFilesInProject(project).contains(login));
			assertTrue(project.getFile("scenarios/sign in.scn.csv").exists());
			assertFalse(project.getFile("scenarios/login.scn.csv").exists());
			signIn.delete(true, null);
			Workbench.waitForJobs();
			assertEquals(Arrays.asList(), workspace.getScenarioFilesInProject(project));

			// Clearing first makes the count start from zero.
			plugin.clearExecutionHistory();
			SuiteExecutionResult last = null;
			// 11 saves against a limit of 10: the oldest is dropped and the newest sits at index
			// 0.
			for (int run = 0; run < 11; run++)
				plugin.saveSuiteResult(last = new SuiteExecutionResult(project, new CollectionExecutionInfo(Arrays.asList("sign in.scn"))));
			assertEquals(10, plugin.getExecutionHistories().size());
			assertSame(last, plugin.getExecutionHistories().get(0).getSuiteResult());
			assertNotNull(plugin.getTwistImageRegistry().get("EXECUTION_PASSED"));
		} finally {
			// Cleared again so these runs do not remain in the shared plug-in's history for other
			// tests.
			plugin.clearExecutionHistory();
			Workbench.delete(project);
		}
	}
}
