package com.thoughtworks.twist.driver.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.driver.core.ContainerInitializer;
import com.thoughtworks.twist.eclipse.core.project.TwistCoreClasspathInitializer;
import com.thoughtworks.twist.language.common.JavaProject;
import com.thoughtworks.twist.tests.Workbench;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

public class DriverContainerTest {

	/**
	 * The test driver's getPluginPath returns this same path, so the container is read back below
	 * under the path it was initialized with.
	 */
	private static final IPath CONTAINER = new Path("com.thoughtworks.twist.driver.TEST");

	// P8: a driver's container holds its bundle, the driver and language cores, its dependencies and the project's own
	@Test
	public void aDriverContainerHoldsItsBundleTheCoresItsDependenciesAndTheProjectsOwn() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("driver-container");
		project.create(null);
		project.open(null);
		try {
			new JavaProject(project).createJavaProject();
			// The anonymous initializer hands back TestDriver, so the container is built from
			// TestDriver's bundles rather than from a registered driver.
			new AbstractDriverClasspathContainerInitializer() {
				protected ContainerInitializer getDriverContainerInitializer() {
					return new TestDriver();
				}
			}.initialize(CONTAINER, JavaCore.create(project));
			// Read back through JavaCore, so the checks cover what initialize set for this
			// project, not the initializer's own object.
			IClasspathContainer container = JavaCore.getClasspathContainer(CONTAINER, JavaCore.create(project));
			assertEquals("Test Driver", container.getDescription());
			List<IPath> entries = new ArrayList<IPath>();
			for (IClasspathEntry entry : container.getClasspathEntries()) {
				assertEquals(IClasspathEntry.CPE_LIBRARY, entry.getEntryKind());
				assertTrue(entry.getPath() + " exists", entry.getPath().toFile().exists());
				entries.add(entry.getPath());
			}
			// List equality makes order part of the rule: the driver's own bundle, the driver
			// core, the language core, the dependency bundles, then the project's additional
			// entries.
			assertEquals(Arrays.asList(bundle("com.thoughtworks.twist.language.java"), bundle("com.thoughtworks.twist.driver.core"),
					bundle("com.thoughtworks.twist.language.core"), bundle("org.apache.commons.lang"), project.getFile(".project").getLocation()), entries);
		} finally {
			// The project is deleted even when an assertion fails; otherwise create would fail on
			// the next run because the project already exists.
			Workbench.delete(project);
		}
	}

	private static IPath bundle(String id) {
		return TwistCoreClasspathInitializer.getBundlePath(id);
	}

	private static class TestDriver extends AbstractDriverContainerInitializer {
		public IPath getPluginPath() { return CONTAINER; }
		public String description() { return "Test Driver"; }
		/**
		 * An existing bundle serves as the plug-in id so that its path resolves to a real file and
		 * the exists check holds.
		 */
		protected String getPluginId() { return "com.thoughtworks.twist.language.java"; }
		protected String[] getDependencyBundles() { return new String[] { "org.apache.commons.lang" }; }
		/**
		 * The .project file exists in any created project, so this additional entry also passes
		 * the exists check.
		 */
		protected List<IPath> getAdditionalBundles(IProject project) { return Arrays.asList(project.getFile(".project").getLocation()); }
	}
}
