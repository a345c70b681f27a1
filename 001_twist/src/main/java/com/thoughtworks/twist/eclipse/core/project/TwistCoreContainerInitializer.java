/*
 * Supplies the Twist core classpath container through the ContainerInitializer contract: it is
 * identified by the one-segment core library path and labelled for display. Its entries are
 * recomputed from the installed bundles on every getContainerEntries call. No source attachments
 * or classpath attributes are provided; both maps come back new and empty each time.
 */
package com.thoughtworks.twist.eclipse.core.project;

import com.thoughtworks.twist.driver.core.ContainerInitializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.internal.core.ClasspathAttribute;

public class TwistCoreContainerInitializer implements ContainerInitializer {

	private TwistCoreClasspathInitializer coreClasspathInitializer = new TwistCoreClasspathInitializer();

	@Override
	public IPath getPluginPath() {
		return TwistCoreClasspathInitializer.TWIST_CORE_LIBRARY_PATH;
	}

	@Override
	public String description() {
		return "Twist Core Libraries";
	}

	@Override
	public List<IPath> getContainerEntries(IProject project) {
		return coreClasspathInitializer.createContainer(project);
	}

	@Override
	public Map<IPath, IPath> getSourceToLibMap() {
		return new HashMap<IPath, IPath>();
	}

	@Override
   public Map<IPath, ClasspathAttribute[]> getAttributesMap() {
	   return new HashMap<IPath, ClasspathAttribute[]>();
   }
}
