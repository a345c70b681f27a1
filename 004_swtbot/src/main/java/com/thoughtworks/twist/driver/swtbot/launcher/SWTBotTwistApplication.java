/*
 * Launches the application under test and registers itself as the workbench test harness. start
 * reads -twistPort and the class path file named by -twistClasspath from the application
 * arguments, sets up ClasspathResources, finds the application to run and starts it. When the
 * workbench calls runTests, a remote process service is started on that port between
 * testingStarting and testingFinished.
 */
package com.thoughtworks.twist.driver.swtbot.launcher;

import com.thoughtworks.twist.core.utils.ClasspathResources;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.messaging.service.remote.DefaultRemoteProcessService;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;

/**
 * Starts the target application with a test harness.
 *
 * When the application is ready, the harness runs the remote process service on the port
 * given by -twistPort.
 *
 */
public class SWTBotTwistApplication implements IApplication, ITestHarness {

    private Integer port;
    private String classPath;
    private List<String> args;
    private TestableObject fTestableObject;
    private IApplication app;

    @Override public Object start(IApplicationContext context) throws Exception {
        args = Arrays.asList((String[]) context.getArguments().get("application.args"));
        // Integer.valueOf throws NumberFormatException if the port argument is not a number, and
        // it does so before the application starts.
        port = Integer.valueOf(param("-twistPort", args));
        // The file holds the class path as one string whose entries are separated by
        // File.pathSeparator; the next line splits it.
        classPath = FileUtils.readText(new File(param("-twistClasspath", args)));
        ClasspathResources.initializeInstance(classPath.split(File.pathSeparator), new String[] {});
        app = EclipseApplicationLaunchHelper.getApplication(args);
        Assert.isNotNull(app, "Could not find application with id '" + EclipseApplicationLaunchHelper.getApplicationToRun(args) + "'. Does the application implement IApplication?");
        fTestableObject = PlatformUI.getTestableObject();
        // The harness is registered before app.start, so the workbench can call runTests once it
        // is up.
        fTestableObject.setTestHarness(this);
        return app.start(context);
    }

    @Override public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    @Override public void runTests() {
        TestableObject testableObject = PlatformUI.getTestableObject();
        testableObject.testingStarting();

        DefaultRemoteProcessService service = new DefaultRemoteProcessService(port);
        // testingFinished is called only after service.start returns.
        service.start();
        testableObject.testingFinished();
    }

    private String param(String paramName, List<String> args) {
        return EclipseApplicationLaunchHelper.param(paramName, args);
    }
}
