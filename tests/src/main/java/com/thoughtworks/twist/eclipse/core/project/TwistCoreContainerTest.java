package com.thoughtworks.twist.eclipse.core.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.TwistNature;
import com.thoughtworks.twist.eclipse.core.projectsetup.ProjectCreationUtils;
import com.thoughtworks.twist.language.common.JavaProject;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

public class TwistCoreContainerTest {

	private static final String[] RUNNER_CLASSES = { "com/thoughtworks/twist/core/ScenarioExecutorMain.class",
			"org/springframework/context/support/ClassPathXmlApplicationContext.class" };

	// P7: the core library classpath container
	@Test
	public void aNewProjectsCoreContainerGivesExistingEntriesHoldingTheRunnerAndSpring() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("core-container");
		project.create(null);
		project.open(null);
		try {
			new JavaProject(project).createJavaProject();
			// The nature is added before the containers are initialized.
			ProjectCreationUtils.addNature(TwistNature.NATURE_ID, project);
			TwistCorePlugin.getDefault().getTwistWorkspace().initProjectClasspathContainers(project);
			Set<String> found = new HashSet<String>();
			for (IClasspathEntry entry : JavaCore.getClasspathContainer(TwistCoreClasspathInitializer.TWIST_CORE_LIBRARY_PATH,
					JavaCore.create(project)).getClasspathEntries()) {
				File path = entry.getPath().toFile();
				assertTrue(path + " exists", path.exists());
				for (String name : RUNNER_CLASSES) {
					// An entry may be a class folder or a jar, and each is searched accordingly.
					if (path.isDirectory() ? new File(path, name).isFile() : has(path, name)) {
						found.add(name);
					}
				}
			}
			// found is a set, so a class present in two entries counts once; size 2 means both
			// classes were found.
			assertEquals(RUNNER_CLASSES.length, found.size());
		} finally {
			project.delete(true, null);
		}
	}

	private static boolean has(File jar, String name) throws Exception {
		try (ZipFile zip = new ZipFile(jar)) {
			return zip.getEntry(name) != null;
		}
	}
}
