package com.thoughtworks.twist.core.execution.ant;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.ProjectDetailsUtil;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.CompositeScenarioCollection;
import com.thoughtworks.twist.core.execution.ConsoleOutputListener;
import com.thoughtworks.twist.core.execution.DefaultTestListener;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ExecutedStage;
import com.thoughtworks.twist.core.execution.ExecutionResult;
import com.thoughtworks.twist.core.execution.MethodInstance;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.execution.TwistLauncher;
import com.thoughtworks.twist.core.execution.report.DefaultConsole;
import com.thoughtworks.twist.core.execution.report.ReportOutputListener;
import com.thoughtworks.twist.core.execution.report.ReportUtils;
import com.thoughtworks.twist.core.execution.report.TestResults;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.tag.TagExpressionEvaluator;
import com.thoughtworks.twist.messaging.event.PlaybackAcknowledgement;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;
import com.thoughtworks.twist.messaging.event.ShutdownStrategy;
import com.thoughtworks.twist.messaging.service.editor.DefaultEditorService;
import com.thoughtworks.twist.messaging.service.remote.DefaultRemoteProcessService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the scenarios of a folder outside the IDE, as a build does: the automated scenarios whose
 * tags match the filter (all of them for an empty filter) run in this JVM through the editor
 * service, with the HTML report in reportsDir/html, JUnit XML in reportsDir/xml and the progress
 * on standard output. The exit code is 0 only when every scenario ran and passed.
 */
public class ScenarioExecutorAntMain {
	protected static final Logger LOG = LoggerFactory.getLogger(ScenarioExecutorAntMain.class);

	/**
	 * ExitCodeListener counts this down once, at executionEnd; start blocks on it.
	 */
	protected final CountDownLatch executionEndLatch = new CountDownLatch(1);
	protected ExitCodeListener listener;
	protected final File reportsDir;
	protected final File scenarioDir;
	protected final File confDir;
	protected final String tags;
	protected File[] toExecute;
	private final int timeoutInHours;

	/**
	 * @param confDir the project's twist-conf folder
	 * @param timeoutInHours how long to wait for the run to end
	 */
	public ScenarioExecutorAntMain(File reportsDir, File scenarioDir, File confDir, String tags, int timeoutInHours) {
		this.reportsDir = reportsDir;
		this.scenarioDir = scenarioDir;
		this.confDir = confDir;
		// Null and blank filters both mean that every automated scenario runs.
		this.tags = tags == null ? "" : tags.trim();
		this.timeoutInHours = timeoutInHours;
	}

	/**
	 * Arguments: reports folder, scenario folder, twist-conf folder, and optionally the tag filter
	 * and the timeout in hours (1 if not given).
	 */
	public static void main(String[] args) {
		if (args.length < 3) {
			System.err.println("Usage: ScenarioExecutorAntMain <reportsDir> <scenarioDir> <confDir> [tags] [timeoutInHours]");
			// Bad usage exits with 2, apart from 1, which means a failed run.
			System.exit(2);
		}
		ScenarioExecutorAntMain main = new ScenarioExecutorAntMain(new File(args[0]), new File(args[1]), new File(args[2]),
				args.length > 3 ? args[3] : "", args.length > 4 ? Integer.parseInt(args[4]) : 1);
		System.exit(exitCode(main.start()));
	}

	/**
	 * Runs, waits for the end of the run and gives its results.
	 */
	public ExitCodeListener start() {
		return start(ShutdownStrategy.NONE);
	}

	public ExitCodeListener start(ShutdownStrategy strategy, TestListener... testListeners) {
		// toExecute must be filled first, since the XML listener, the exit code listener and the
		// playback all take it.
		deriveSceanrios();
		DefaultEditorService editorService = new DefaultEditorService();
		editorService.addTestListener(new ConsoleOutputListener());
		File htmlOutputDir = new File(reportsDir, "html");
		copyReportTemplates(htmlOutputDir);
		TestResults results = new TestResults(new TestMetaData(scenarioDir, tags, ""));
		editorService.addTestListener(new ReportOutputListener(htmlOutputDir, new DefaultConsole(), results, ProjectDetailsUtil.getProjectDetails(confDir)));
		editorService.addTestListener(new XMLJunitOutputListener(toExecute, new File(reportsDir, "xml")));
		for (TestListener testListener : testListeners) {
			editorService.addTestListener(testListener);
		}
		// Every file in toExecute must end at least once; a table-driven file ends once per row
		// but counts once.
		listener = new ExitCodeListener(toExecute.length, executionEndLatch);
		editorService.addTestListener(listener);
		File exclusionFile = new File(confDir, "twist-exclude-classes.properties");
		LOG.debug("About to execute scenario(s) {}, using exclusion file {}, shutdown strategy = {}", new Object[] { toExecute, exclusionFile, strategy });
		editorService.start(new Launcher(), new PlaybackAcknowledgement(exclusionFile, strategy, new CompositeScenarioCollection(toExecute)));
		// This returns after executionEnd or the timeout. After a timeout, ended is still false
		// unless the end came by then, so the run does not pass.
		return waitForExecutionEnd(this);
	}

	/**
	 * Fills toExecute with the automated scenario files below the scenario folder whose tags
	 * match the filter, in the order of their paths.
	 */
	protected void deriveSceanrios() {
		List<File> files = new ArrayList<File>();
		collect(scenarioDir, files);
		List<File> matching = new ArrayList<File>();
		for (File file : files) {
			// Each file is parsed even without a filter, because manual scenarios are left out in
			// any case.
			Scenario scenario = new ScenarioParser().parse(file);
			// An evaluator is built only when there is a filter, one per file.
			if (!scenario.isManual() && (tags.length() == 0 || new TagExpressionEvaluator(tags).evaluate(scenario.tags())))
				matching.add(file);
		}
		// With no match the array is empty; the run then passes if it ends with no error outside a
		// scenario.
		toExecute = matching.toArray(new File[0]);
	}

	private static void collect(File dir, List<File> files) {
		File[] children = dir.listFiles();
		// listFiles gives null for a missing or unreadable folder, or for a plain file, which then
		// adds nothing.
		if (children == null)
			return;
		// Sorting by path makes the run order independent of the order listFiles gives.
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				collect(child, files);
			} else if (child.getName().endsWith(".scn")) {
				files.add(child);
			}
		}
	}

	/**
	 * The project's report templates (report-templates beside twist-conf), or the bundled ones.
	 */
	protected void copyReportTemplates(File outputPath) {
		// getAbsoluteFile comes first so that a relative confDir such as "twist-conf" still has a
		// parent.
		new ReportUtils().copyReportTemplates(new File(confDir.getAbsoluteFile().getParentFile(), "report-templates"), outputPath);
	}

	/**
	 * Blocks until the run ends or its time is up, then gives the run's results.
	 */
	protected static ExitCodeListener waitForExecutionEnd(ScenarioExecutorAntMain main) {
		try {
			// A false result means the time ran out. The run may still be going, and the listener
			// gives what it has counted so far.
			if (!main.executionEndLatch.await(main.timeoutInHours, TimeUnit.HOURS))
				LOG.error("The scenarios did not finish within {} hour(s)", main.timeoutInHours);
		} catch (InterruptedException e) {
			// This restores the interrupt flag that await cleared, so callers still see it.
			Thread.currentThread().interrupt();
		}
		return main.listener;
	}

	/**
	 * 0 when every scenario ran and passed; 1 otherwise, and when there are no results.
	 */
	public static int exitCode(ExitCodeListener listener) {
		// A null listener gives 1.
		return listener != null && listener.allPassed() ? 0 : 1;
	}

	/**
	 * Counts the scenarios that ended and those with a failure or an error, and releases the
	 * latch when the run ends.
	 */
	public static class ExitCodeListener extends DefaultTestListener {
		private static final long serialVersionUID = 1L;

		private final int expectedScenarios;
		private final transient CountDownLatch executionEnd;
		/**
		 * Absolute paths make the rows of one table-driven file count as one scenario, and
		 * relative and absolute forms of a path match.
		 */
		private final Set<String> endedScenarios = new HashSet<String>();
		/**
		 * This counts scenario runs with a failure, each table row separately, plus errors in the
		 * execution outside scenarios.
		 */
		private int failedRuns;
		private boolean inScenario;
		private boolean failing;
		private boolean ended;

		public ExitCodeListener(int expectedScenarios, CountDownLatch executionEnd) {
			this.expectedScenarios = expectedScenarios;
			this.executionEnd = executionEnd;
		}

		public synchronized boolean allPassed() {
			// All three must hold. With 3 files and only 2 ended, 2 != 3, so the exit code is 1
			// even with no failures.
			return ended && failedRuns == 0 && endedScenarios.size() == expectedScenarios;
		}

		public synchronized int failedRuns() {
			return failedRuns;
		}

		@Override
		public synchronized void scenarioStart(ScenarioExecutionInfo scenario, long currentTimeInMilliSeconds) {
			inScenario = true;
			failing = false;
		}

		@Override
		public void fail(String text, ErrorInfo info) {
			failing();
		}

		@Override
		public void verificationFailed(String text, ErrorInfo info) {
			failing();
		}

		@Override
		public void error(String text, ErrorInfo info) {
			failing();
		}

		@Override
		public void failCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
			failing();
		}

		@Override
		public void errorCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo info) {
			failing();
		}

		@Override
		public void methodNotFound(MethodInstance method, ErrorInfo info) {
			failing();
		}

		@Override
		public void preconditionFixtureNotImplemented(Fixture fixture) {
			failing();
		}

		@Override
		public void preconditionExecuted(ExecutionResult result, ExecutedStage stage, int preconditionPosition) {
			// Any result but PASS counts as a failure, not only FAIL and ERROR.
			if (result != ExecutionResult.PASS)
				failing();
		}

		/**
		 * Outside a scenario an error in the execution fails the run as a whole.
		 */
		@Override
		public synchronized void errorInExecution(String message, ErrorInfo info) {
			if (inScenario)
				failing = true;
			else
				failedRuns++;
		}

		@Override
		public synchronized void scenarioEnd(String scenarioPath, long currentTimeInMilliSeconds) {
			endedScenarios.add(new File(scenarioPath).getAbsolutePath());
			if (failing)
				failedRuns++;
			// Once the scenario is over, a later error in the execution counts against the run as
			// a whole, not this scenario.
			inScenario = false;
			failing = false;
		}

		@Override
		public void executionEnd(long currentTimeInMilliSeconds) {
			// ended is set before the latch opens, so the thread woken by it reads true in
			// allPassed.
			synchronized (this) {
				ended = true;
			}
			executionEnd.countDown();
		}

		private synchronized void failing() {
			failing = true;
		}
	}

	/**
	 * Runs the scenarios in a thread of this JVM, connected to the editor service's port.
	 */
	public static class Launcher implements TwistLauncher {

		public void launch(final int port) {
			// launch returns at once; the runner connects back on its own named thread.
			new Thread("Twist scenario runner") {
				@Override
				public void run() {
					new DefaultRemoteProcessService(port).start();
				}
			}.start();
		}
	}
}
