/*
 * Turns a ContainerInitializer's paths into JDT library entries and wraps them in a
 * TwistClasspathContainer identified by the given plugin path. Each path is looked up in the
 * initializer's attribute and source maps. A directory that holds a bin directory is treated as an
 * expanded plugin and becomes a bin/src library entry. Any other path becomes a library entry
 * carrying its mapped source path and attributes. Entry order follows the initializer's list.
 */
package com.thoughtworks.twist.driver.common;

import com.thoughtworks.twist.driver.core.ContainerInitializer;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistClasspathContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.ClasspathAttribute;

public class TwistClasspathContainerFactory {

	private ContainerInitializer driverInitializer;
	private IProject project;
	private IPath pluginPath;

	public TwistClasspathContainerFactory(ContainerInitializer driverInitializer, IProject project, IPath pluginPath) {
		this.driverInitializer = driverInitializer;
		this.project = project;
		this.pluginPath = pluginPath;
	}

	public IClasspathContainer getTwistClassPathContainer() throws CoreException {
		List<IClasspathEntry> classpathEntries = toClasspathEntry(driverInitializer.getContainerEntries(project),
				driverInitializer.getAttributesMap(),
				driverInitializer.getSourceToLibMap());
		String description = driverInitializer.description();
		return new TwistClasspathContainer(pluginPath, classpathEntries.toArray(new IClasspathEntry[] {}), description);
	}

	private List<IClasspathEntry> toClasspathEntry(List<IPath> createPathEntries,
			Map<IPath, ClasspathAttribute[]> attributesMap, Map<IPath, IPath> pathToSourceMap) throws CoreException {
		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
		for (IPath iPath : createPathEntries) {
			// A path missing from the source map gives null here, so its entry gets no source
			// attachment.
			handleExpandedPluginsForDevelopment(entries, attributesMap, iPath, pathToSourceMap.get(iPath));
		}
		return entries;
	}

	private void handleExpandedPluginsForDevelopment(List<IClasspathEntry> entries,
			Map<IPath, ClasspathAttribute[]> attributesMap, IPath entry, IPath sourcePath) throws CoreException {
		File file = new File(entry.toOSString());
		ClasspathAttribute[] classpathAttributes = attributesMap.containsKey(entry) ? attributesMap.get(entry)
				: new ClasspathAttribute[0];
		// Expanded plugins ignore the mapped source path and attributes. For example, a directory
		// /p that contains /p/bin becomes library /p/bin with source /p/src, whether or not src
		// exists.
		if (isExpanded(file)) {
			IPath binDir = entry.append("bin");
			IPath srcDir = entry.append("src");
			entries.add(JavaCore.newLibraryEntry(binDir, srcDir, null));
		} else {
			entries.add(JavaCore.newLibraryEntry(entry, sourcePath, null,
					new IAccessRule[0], classpathAttributes, false));
		}
	}

	private boolean isExpanded(File file) {
		if (file.isDirectory()) {
			File binDir = new File(file, "bin");
			if (binDir.isDirectory()) {
				return true;
			}
		}
		return false;
	}

}
