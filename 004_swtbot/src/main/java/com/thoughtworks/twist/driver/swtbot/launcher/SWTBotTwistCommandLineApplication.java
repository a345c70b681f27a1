/*
 * Runs scenarios from the command line inside the application under test. start reads the class
 * path file, the report, scenario and configuration directories, and the tags from the arguments.
 * It then registers itself as the test harness and starts the application. When the workbench
 * calls runTests, a CustomScenarioExecutorAntMain runs the scenarios and its ExitCodeListener is
 * kept in exitCodes. start relies on runTests having set exitCodes before app.start returns.
 */
package com.thoughtworks.twist.driver.swtbot.launcher;

import com.thoughtworks.twist.core.ProjectDetailsUtil;
import com.thoughtworks.twist.core.execution.CompositeScenarioCollection;
import com.thoughtworks.twist.core.execution.ConsoleOutputListener;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.execution.ant.ScenarioExecutorAntMain;
import com.thoughtworks.twist.core.execution.ant.TestMetaData;
import com.thoughtworks.twist.core.execution.ant.XMLJunitOutputListener;
import com.thoughtworks.twist.core.execution.report.DefaultConsole;
import com.thoughtworks.twist.core.execution.report.ReportOutputListener;
import com.thoughtworks.twist.core.execution.report.ReportUtils;
import com.thoughtworks.twist.core.execution.report.TestResults;
import com.thoughtworks.twist.core.utils.ClasspathResources;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.messaging.event.PlaybackAcknowledgement;
import com.thoughtworks.twist.messaging.event.ShutdownStrategy;
import com.thoughtworks.twist.messaging.service.editor.DefaultEditorService;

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
 * Starts the target application with a test harness for command-line use.
 *
 * When the application is ready, the harness runs the scenarios, writing HTML and JUnit XML
 * reports; the returned value is the exit code of the run.
 *
 */
@SuppressWarnings("restriction")
public class SWTBotTwistCommandLineApplication implements IApplication, ITestHarness {

    private List<String> args;
    private String classPath;
    private IApplication app;
    private TestableObject fTestableObject;
    private File reportsDir;
    private File scenariosDir;
    private String tags;
    private File confDir;
    /**
     * Null until runTests has finished the executor; start reads it after the application returns.
     */
    private ScenarioExecutorAntMain.ExitCodeListener exitCodes;
    private ScenarioExecutorAntMain executor;

    @Override public Object start(IApplicationContext context) throws Exception {
        args = Arrays.asList((String[]) context.getArguments().get("application.args"));
        classPath = FileUtils.readText(new File(param("-twistClasspath", args)));
        reportsDir = new File(param("-reportsDir", args));
        scenariosDir = new File(param("-scenariosDir", args));
        confDir = new File(param("-confDir", args));
        tags = param("-tags", args);
        app = EclipseApplicationLaunchHelper.getApplication(args);
        // Throws Assert's AssertionFailedException with no message naming the application id when
        // no application matches the arguments.
        Assert.isNotNull(app);
        ClasspathResources.initializeInstance(classPath.split(File.pathSeparator), new String[] {});
        fTestableObject = PlatformUI.getTestableObject();
        fTestableObject.setTestHarness(this);
        app.start(context);
        // The exit code is computed only after the application has returned. If the harness never
        // reached runTests, a null listener is passed here.
        return ScenarioExecutorAntMain.exitCode(exitCodes);
    }

    @Override public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    @Override public void runTests() {
        TestableObject testableObject = PlatformUI.getTestableObject();
        testableObject.testingStarting();
        // The run loads the language class, the fixtures and the contexts through this thread's
        // context class loader: the project's class path, as start set it up.
        Thread.currentThread().setContextClassLoader(ClasspathResources.getInstance().getClassLoader());
        // The executor takes reportsDir, scenariosDir, confDir and tags as set by start, so
        // calling runTests before start would pass nulls.
        executor = new CustomScenarioExecutorAntMain(reportsDir, scenariosDir, confDir, tags);
        exitCodes = executor.start();
        testableObject.testingFinished();
    }

    private String param(String paramName, List<String> args) {
        return EclipseApplicationLaunchHelper.param(paramName, args);
    }

    private final class CustomScenarioExecutorAntMain extends ScenarioExecutorAntMain {

        public CustomScenarioExecutorAntMain(File reportsDir, File scenarioDir, File confDir, String tags) {
            super(reportsDir, scenarioDir, confDir, tags, 1);
        }

        /**
         * Wires the listeners and runs the scenarios. The listeners are console output, an HTML
         * report through SWTBotErrorCaptureListener under reportsDir/html, a JUnit XML report
         * under reportsDir/xml, and any caller listeners. An ExitCodeListener sized to the
         * scenario count follows. The method then starts the editor service and waits for the run
         * to end.
         */
        @Override public ExitCodeListener start(ShutdownStrategy strategy, TestListener... testListeners) {
            // Runs before toExecute is read by the XML listener and the exit code listener below.
            deriveSceanrios();
            DefaultEditorService editorService = new DefaultEditorService();

            ConsoleOutputListener consoleOutputListener = new ConsoleOutputListener();
            editorService.addTestListener(consoleOutputListener);
            TestResults results = new TestResults(new TestMetaData(scenarioDir, SWTBotTwistCommandLineApplication.this.tags, ""));
            File htmlOutputDir = new File(SWTBotTwistCommandLineApplication.this.reportsDir, "html");
            // Reads the "Console" view on each failure or error and adds its text to the HTML
            // report. The project details come from confDir.
            ReportOutputListener htmlReportListener = new SWTBotErrorCaptureListener(htmlOutputDir, new DefaultConsole(), results, ProjectDetailsUtil.getProjectDetails(SWTBotTwistCommandLineApplication.this.confDir));
            editorService.addTestListener(htmlReportListener);
            File xmlReportDir = new File(SWTBotTwistCommandLineApplication.this.reportsDir, "xml");
            XMLJunitOutputListener junitXmlReportListener = new XMLJunitOutputListener(toExecute, xmlReportDir);
            editorService.addTestListener(junitXmlReportListener);
            // Template files are copied into the HTML directory before the run, using the
            // bundle-based copy overridden below.
            copyReportTemplates(htmlOutputDir);

            for (TestListener customListener: testListeners) {
                editorService.addTestListener(customListener);
            }
            // Stored in the inherited listener field and added after all the other listeners.
            listener = new ExitCodeListener(toExecute.length, executionEndLatch);
            editorService.addTestListener(listener);
            // The exclusion file is looked up in confDir and handed to playback without checking
            // whether it exists.
            File exclusionFile = new File(SWTBotTwistCommandLineApplication.this.confDir, "twist-exclude-classes.properties");
            LOG.debug("About to execute scenario(s) {}, using exclusion file {}, shutdown strategy = {}", new Object[] { toExecute, exclusionFile, strategy });
            editorService.start(new Launcher(), new PlaybackAcknowledgement(exclusionFile, strategy, new CompositeScenarioCollection(toExecute)));
            // The returned listener becomes exitCodes in runTests.
            return waitForExecutionEnd(this);
        }

        /**
         * Overridden to copy the report template directory from the bundle through ReportUtils.
         */
        @Override protected void copyReportTemplates(File outputPath) {
            ReportUtils reportUtils = new ReportUtils();
            reportUtils.copyReportTemplatesDirectoryContentFromBundleTo(outputPath);
        }
    }
}
