package com.thoughtworks.twist.language.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.language.common.JavaProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class JavaContainerTest {

	@Test
	public void theJavaContainerGivesTheJarsOfItsLibrariesAndTheLanguageBundles() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("java-container");
		project.create(null);
		project.open(null);
		try {
			new JavaProject(project).createJavaProject();
			IJavaProject javaProject = JavaCore.create(project);
			// The container is initialised explicitly so that it is set on the project before its
			// entries are read.
			new JavaClasspathContainerInitializer().initialize(JavaClasspathContainerInitializer.JAVA_DEFAULT_PATH, javaProject);
			List<String> classes = new ArrayList<String>();
			for (IClasspathEntry entry : JavaCore.getClasspathContainer(JavaClasspathContainerInitializer.JAVA_DEFAULT_PATH, javaProject)
					.getClasspathEntries()) {
				File jar = entry.getPath().toFile();
				assertTrue(jar + " is a jar", jar.isFile());
				try (ZipFile zip = new ZipFile(jar)) {
					// A class is counted once for each jar holding it. The total of 4 counts hits
					// across all the jars, not distinct classes.
					for (String name : new String[] { "org/slf4j/LoggerFactory.class", "org/apache/commons/lang/StringUtils.class",
							"com/thoughtworks/twist/language/java/JavaLanguage.class", "com/thoughtworks/twist/language/core/FixtureSourceModifier.class" }) {
						if (zip.getEntry(name) != null) {
							classes.add(name);
						}
					}
				}
			}
			assertEquals(4, classes.size());

			// J2: the page that plugin.xml registers for the container opens to edit its entry
			Shell shell = new Shell();
			try {
				IClasspathContainerPage containerPage = null;
				for (IConfigurationElement page : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.jdt.ui.classpathContainerPage")) {
					// The registered page's id equals the container path as a string. If none
					// matches, containerPage stays null and the next line throws.
					if (JavaClasspathContainerInitializer.JAVA_DEFAULT_PATH.toString().equals(page.getAttribute("id"))) {
						containerPage = (IClasspathContainerPage) page.createExecutableExtension("class");
					}
				}
				// The entry is set before createControl so the page opens on an existing container
				// entry.
				containerPage.setSelection(JavaCore.newContainerEntry(JavaClasspathContainerInitializer.JAVA_DEFAULT_PATH));
				containerPage.createControl(shell);
				assertNotNull(containerPage.getControl());
			} finally {
				shell.dispose();
			}
		} finally {
			project.delete(true, null);
		}
	}
}
