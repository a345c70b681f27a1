package com.thoughtworks.twist.eclipse.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.TwistNature;
import com.thoughtworks.twist.eclipse.core.projectsetup.ProjectCreationUtils;
import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;
import com.thoughtworks.twist.eclipse.migration.versions.Versions;
import com.thoughtworks.twist.language.common.JavaProject;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

public class MigratorTest {

	// M3: the version migration chain
	@Test
	public void aProjectOfAnOlderVersionGetsTheLaterStepsAndTheCurrentVersion() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("migration");
		project.create(null);
		project.open(null);
		try {
			new JavaProject(project).createJavaProject();
			ProjectCreationUtils.addNature(TwistNature.NATURE_ID, project);
			// A file can only be created inside an existing folder. The src folder already exists
			// after createJavaProject.
			project.getFolder("twist-conf").create(true, true, null);
			// An older recorded version, so getApplicableVersions returns the migration steps
			// after it.
			create(project, "twist-conf/twist.version", "twist.version = 2.5.0.13000\n");
			create(project, "src/twist.properties", "twist.local_report_location=reports\n");
			create(project, "src/applicationContext-scenario.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<beans/>\n");

			new Migrator().migrate(project, new NullProgressMonitor(), Versions.getApplicableVersions(project));

			String properties = read(project, "src/twist.properties");
			// The later steps add the JVM-arguments key, drop the class-load-warnings key, and add
			// the hooks bean.
			assertTrue(properties, properties.contains("twist.jvm_args_for_scenarios="));
			assertFalse(properties, properties.contains("twist.class_load_warnings"));
			assertTrue(read(project, "src/applicationContext-scenario.xml").contains("twistScenarioHooks"));
			// After migrating, the project records the running plugin's Bundle-Version.
			assertEquals(TwistCorePlugin.getDefault().getBundle().getHeaders().get("Bundle-Version"), MigrationUtils.getProjectVersion(project));
		} finally {
			project.delete(true, null);
		}
	}

	private static void create(IProject project, String path, String text) throws Exception {
		project.getFile(path).create(new ByteArrayInputStream(text.getBytes()), true, null);
	}

	private static String read(IProject project, String path) throws Exception {
		// Reads the file on disk through its location rather than through the workspace.
		return new String(Files.readAllBytes(project.getFile(path).getLocation().toFile().toPath()));
	}
}
