/*
 * Rewrites the program arguments of a PDE Eclipse application launch so that the launched
 * workbench runs the SWTBot UI test application, and hands that application what it reads back at
 * start. getProgramArguments takes the superclass arguments and inserts an -application switch. It
 * then appends -twistClasspath, naming a temporary file that holds the project's class path, and
 * -twistPort, carrying the port from HookExecutionListeners. Last, it writes the saved licensee
 * and key to twist.license in the -data directory. One argument list is mutated in that order, so
 * the license step sees the finished list.
 */
package com.thoughtworks.twist.driver.swtbot.launcher;

import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.eclipse.ui.execution.HookExecutionListeners;
import com.thoughtworks.twist.eclipse.ui.license.TwistLicenseSupport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.pde.launching.EclipseApplicationLaunchConfiguration;

@SuppressWarnings("restriction")
public class SWTBotLaunchConfigurationDelegate extends EclipseApplicationLaunchConfiguration {

    @Override
    public String[] getProgramArguments(ILaunchConfiguration configuration) throws CoreException {
	int port = new HookExecutionListeners(configuration).getPort();
	String[] programArguments = super.getProgramArguments(configuration);
	List<String> args = new ArrayList<String>(Arrays.asList(programArguments));
	// With -product present, the inserted pair goes just before it. Otherwise the existing
	// -application switch is renamed to -testApplication and the pair takes its place, e.g.
	// [-application, A] becomes [-application, swtbot id, -testApplication, A].
	int index = args.indexOf("-product");
	if (index < 0) {
	    index = replace(args, "-application", "-testApplication");
	}
	// Both inserts use the same index, so -application lands before the id: [-product, P] becomes
	// [-application, swtbot id, -product, P].
	args.add(index, "com.thoughtworks.twist.driver.swtbot.swtbotuitestapplication");
	args.add(index, "-application");
	addTwistArgs(configuration, args, port);
	createLicenseFile(args);
	return args.toArray(new String[0]);
    }

    private void addTwistArgs(ILaunchConfiguration configuration, List<String> programArguments, int port) throws CoreException {
	programArguments.addAll(classPathArguments(configuration));
	programArguments.addAll(Arrays.asList("-twistPort", "" + port));
    }

    private List<String> classPathArguments(ILaunchConfiguration configuration) throws CoreException {
	ArrayList<String> args = new ArrayList<String>();
	args.add("-twistClasspath");
	// The project named in the launch configuration supplies the class path; the attribute
	// defaults to null.
	String projectName = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, (String) null);
	IJavaProject project = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
	args.add(classPathFile(project));
	return args;
    }

    private String classPathFile(IJavaProject project) throws CoreException {
	BufferedWriter bw = null;
	try {
	    File file = File.createTempFile("twistClasspath", ".txt");
	    // The file only has to last until the launched application reads it at start; it is
	    // removed when this JVM exits.
	    file.deleteOnExit();
	    try {
		bw = new BufferedWriter(new FileWriter(file));
		ArrayList<IPath> classpaths = new ClasspathCreator(project).getClassPath();
		for (IPath path : classpaths) {
		    writePath(bw, path);
		}
	    } finally {
		// Closing in finally flushes the buffered text and releases the file even when building
		// the class path throws.
		if (bw != null) {
		    bw.close();
		}
	    }
	    String classPathFileName = file.getAbsolutePath();
	    return classPathFileName;
	} catch (IOException e) {
	    // IO failures surface as a CoreException with ERROR severity, so callers handle one
	    // exception type.
	    throw new CoreException(new Status(IStatus.ERROR, "com.thoughtworks.twist.driver.swtbot", IStatus.ERROR, "", e));
	}
    }

    private void createLicenseFile(List<String> programArguments) {
	// The value after -data is the launched workspace, and SWTBotTwistApplication reads
	// twist.license from that workspace root.
	String metadataLocation = programArguments.get(programArguments.indexOf("-data") + 1);
	FileUtils.mkdirs(metadataLocation);
	File file = new File(metadataLocation, "twist.license");
	try {
	    Properties properties = new Properties();
	    properties.put("licensee", TwistLicenseSupport.getSavedLicensee());
	    properties.put("licenseKey", TwistLicenseSupport.getSavedLicenseKey());
	    properties.store(new FileOutputStream(file), "this is the license key for twist");
	    file.createNewFile();
	} catch (IOException e) {
	    throw new RuntimeException(e);
	}
    }
    
    /**
     * Swaps the first occurrence of original for element in place and returns its position; when
     * original is absent it returns -1 and leaves the list unchanged.
     */
    private int replace(List<String> args, String original, String element){
	int index = args.indexOf(original);
	if (index >= 0) {
	    args.set(index, element);
	}
	return index;
    }

    private void writePath(BufferedWriter bw, IPath path) throws IOException {
	bw.write(path.toString());
	// Every entry is followed by the separator, e.g. a/bin:lib/x.jar:, and the reader's split on
	// the separator drops the trailing empty piece.
	bw.write(File.pathSeparator);
    }
}
