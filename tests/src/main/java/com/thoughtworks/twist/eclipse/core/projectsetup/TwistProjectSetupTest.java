package com.thoughtworks.twist.eclipse.core.projectsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.driver.core.ContainerInitializer;
import com.thoughtworks.twist.eclipse.core.TwistNature;
import com.thoughtworks.twist.language.common.JavaProject;
import com.thoughtworks.twist.language.core.LanguageContainerInitializer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.ClasspathAttribute;
import org.junit.Test;

public class TwistProjectSetupTest {

	private static final IPath CONTAINER = new Path("com.thoughtworks.twist.TEST");
	private static final IPath LIBRARY = new Path("/libs/fixtures.jar");

	// P5: the project nature and the scenario builder
	@Test
	public void aNewProjectGetsTheNatureTheJavaSetupAndEachContainerOnce() throws Exception {
		// The fixed name "setup" is freed again by the delete in finally, so a rerun can create
		// the project anew.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("setup");
		project.create(null);
		project.open(null);
		try {
			ProjectCreationUtils.addNature(TwistNature.NATURE_ID, project);
			// Adding the nature a second time must not add a second id; the assertion below
			// expects exactly one nature.
			ProjectCreationUtils.addNature(TwistNature.NATURE_ID, project);
			IProjectDescription description = project.getDescription();
			assertEquals(Arrays.asList(TwistNature.NATURE_ID), Arrays.asList(description.getNatureIds()));
			// The scenario builder has to come first in the build spec.
			assertEquals(TwistNature.BUILDER_ID, description.getBuildSpec()[0].getBuilderName());

			new JavaProject(project).createJavaProject();
			IJavaProject javaProject = JavaCore.create(project);
			assertTrue(project.hasNature(JavaCore.NATURE_ID));
			assertEquals(new Path("/setup/bin"), javaProject.getOutputLocation());
			assertEquals(new Path("/setup/src"), javaProject.getRawClasspath()[0].getPath());

			LanguageContainerInitializer containers = new LanguageContainerInitializer();
			ContainerInitializer initializer = new TestContainer();
			assertFalse(containers.isContainerInitialized(initializer, project));
			containers.addContainerToClasspath(initializer, project);
			// The second call must be a no-op: with the two entries createJavaProject leaves, one
			// added container makes three, and it lands last.
			containers.addContainerToClasspath(initializer, project);
			IClasspathEntry[] classpath = javaProject.getRawClasspath();
			assertEquals(3, classpath.length);
			assertEquals(CONTAINER, classpath[2].getPath());
			assertTrue(containers.isContainerInitialized(initializer, project));
			assertEquals(LIBRARY, JavaCore.getClasspathContainer(CONTAINER, javaProject).getClasspathEntries()[0].getPath());
		} finally {
			project.delete(true, null);
		}
	}

	/**
	 * Serves the single LIBRARY entry under CONTAINER, with no source mappings and no classpath
	 * attributes.
	 */
	private static class TestContainer implements ContainerInitializer {
		public IPath getPluginPath() { return CONTAINER; }
		public String description() { return "Test Libraries"; }
		public List<IPath> getContainerEntries(IProject project) { return Arrays.asList(LIBRARY); }
		public Map<IPath, IPath> getSourceToLibMap() { return new HashMap<IPath, IPath>(); }
		public Map<IPath, ClasspathAttribute[]> getAttributesMap() { return new HashMap<IPath, ClasspathAttribute[]>(); }
	}
}
