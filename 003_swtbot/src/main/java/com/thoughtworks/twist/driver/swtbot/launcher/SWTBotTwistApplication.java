/*
 * Acts as an Equinox application that wraps another application and also serves as the workbench's
 * test harness. start reads the -twistPort and -twistClasspath arguments, registers the license
 * stored in the workspace and loads the class path file into ClasspathResources. It then looks up
 * the application to run, registers itself with the testable object and starts that application.
 * When the workbench calls runTests, it serves a remote process on the saved port between
 * testingStarting and testingFinished. start must run first, because runTests and stop use the
 * port and application it stores.
 */
package com.thoughtworks.twist.driver.swtbot.launcher;

import com.thoughtworks.twist.core.utils.ClasspathResources;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.eclipse.ui.license.LicenseData;
import com.thoughtworks.twist.eclipse.ui.license.TwistLicenseSupport;
import com.thoughtworks.twist.messaging.service.remote.DefaultRemoteProcessService;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;

public class SWTBotTwistApplication implements IApplication, ITestHarness {

    /**
     * Set by start from -twistPort; runTests opens the remote service on it.
     */
    private Integer port;
    private String classPath;
    private List<String> args;
    private TestableObject fTestableObject;
    /**
     * The application found from the launch arguments; stop delegates to it only once start has
     * assigned it.
     */
    private IApplication app;

    public Object start(IApplicationContext context) throws Exception {
	this.args = Arrays.asList((String[]) context.getArguments().get("application.args"));
	port = Integer.valueOf(param("-twistPort", args));
	registerLicense();
	classPath = FileUtils.readText(new File(param("-twistClasspath", args)));
	ClasspathResources.initializeInstance(classPath.split(File.pathSeparator), new String[0]);
	app = EclipseApplicationLaunchHelper.getApplication(args);
	Assert.isNotNull(app, "Could not find application with id '" + EclipseApplicationLaunchHelper.getApplicationToRun(args) + "'. Does the application implement IApplication?");
	fTestableObject = PlatformUI.getTestableObject();
	// Registering as harness lets the workbench call runTests; it has to happen before app.start
	// hands control to the wrapped application.
	fTestableObject.setTestHarness(this);
	return app.start(context);
    }

    @Override
    public void runTests() {
	final TestableObject testable = PlatformUI.getTestableObject();
	testable.testingStarting();
	// The run loads the language class, the fixtures and the contexts through this thread's
	// context class loader: the project's class path, as start set it up.
	Thread.currentThread().setContextClassLoader(ClasspathResources.getInstance().getClassLoader());
	DefaultRemoteProcessService remoteProcessService = new DefaultRemoteProcessService(port);
	remoteProcessService.start();
	// Signalled only after remoteProcessService.start returns.
	testable.testingFinished();
    }

    @Override
    public void stop() {
	if (app != null) {
	    app.stop();
	}
    }

    private void registerLicense() {
	LicenseData ld = getLicense();
	TwistLicenseSupport.register(ld);
    }

    private LicenseData getLicense() {
	// The launched workspace root is the -data directory the launch delegate writes twist.license
	// into; a missing or unreadable file fails start with a RuntimeException.
	File workspaceLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
	Properties properties = new Properties();
	try {
	    properties.load(new FileInputStream(new File(workspaceLocation, "twist.license")));
	} catch (Exception e) {
	    throw new RuntimeException(e);
	}
	LicenseData ld = new LicenseData(properties.getProperty("licensee"), properties.getProperty("licenseKey"));
	return ld;
    }

    private String param(String paramName, List<String> args) {
	return EclipseApplicationLaunchHelper.param(paramName, args);
    }
    
    
}
