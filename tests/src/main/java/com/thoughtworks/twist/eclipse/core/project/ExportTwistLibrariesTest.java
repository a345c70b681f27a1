package com.thoughtworks.twist.eclipse.core.project;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.tests.Workbench;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

public class ExportTwistLibrariesTest {

	// P10: the export copies the project's libraries to twist-libs and writes its Ant build (past the directory dialog)
	@Test
	public void theExportCopiesTheLibrariesAndWritesTheProjectsBuild() throws Exception {
		IProject project = Workbench.twistProject("export-libraries");
		File destination = Files.createTempDirectory("export").toFile();
		try {
			ExportTwistLibraries export = new ExportTwistLibraries();
			// The export is called with the path directly, bypassing the directory dialog.
			export.exportJars(project, destination.getPath());
			export.exportBuildXml(project, destination.getPath());
			List<String> libraries = Arrays.asList(new File(destination, "twist-libs").list());
			assertTrue(libraries.toString(), libraries.contains("ant.jar"));
			// The file names carry versions, so these checks match on a prefix or a substring.
			assertTrue(libraries.toString(), libraries.stream().anyMatch(name -> name.startsWith("com.thoughtworks.twist.core")));
			assertTrue(libraries.toString(), libraries.stream().anyMatch(name -> name.contains("spring")));
			String build = new String(Files.readAllBytes(new File(destination, "build.scenarios-execute.xml").toPath()));
			assertTrue(build.contains("<project name=\"export-libraries\""));
			assertTrue(build.contains("location=\"" + project.getLocation() + "\""));
			assertTrue(build.contains("${project.dir}/bin"));
			// No "#{" placeholder may be left unreplaced in the written build file.
			assertFalse(build.contains("#{"));
		} finally {
			Workbench.delete(project);
			// Reverse order deletes files before their directories.
			try (Stream<Path> files = Files.walk(destination.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
	}
}
