package com.thoughtworks.twist.driver.core;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.internal.core.ClasspathAttribute;

/**
 * Describes one classpath container that Twist adds to a project: its path, its entries, their
 * source attachments and attributes.
 */
public interface ContainerInitializer {

	/**
	 * The container path, which is also the path of the container entry in the project's classpath.
	 */
	IPath getPluginPath();

	String description();

	/**
	 * The library paths of the container, in classpath order.
	 */
	List<IPath> getContainerEntries(IProject project);

	/**
	 * Source attachment of a library path; a path that is not a key has none.
	 */
	Map<IPath, IPath> getSourceToLibMap();

	/**
	 * Extra classpath attributes of a library path; a path that is not a key has none.
	 */
	Map<IPath, ClasspathAttribute[]> getAttributesMap();
}
