package com.thoughtworks.twist.core.execution.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.ScenarioExecutorMain;
import com.thoughtworks.twist.core.execution.CompositeScenarioCollection;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.execution.TwistLauncher;
import com.thoughtworks.twist.core.execution.fixtures.CamelCaseLanguage;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.messaging.event.PlaybackAcknowledgement;
import com.thoughtworks.twist.messaging.event.ShutdownStrategy;
import com.thoughtworks.twist.messaging.service.editor.DefaultEditorService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs of a fixture project: from the IDE's editor service with the runner in a JVM of its own,
 * and from the command line.
 */
public class RunnerTest {
	@Rule
	public TemporaryFolder project = new TemporaryFolder();

	private static final String PASSING = "Tags: smoke\n\nLogin Workflow:\n# enter user name \"bob\" and password \"secret\"\n# press login\n"
			+ "# verify greeting is \"Hello bob\"\n";
	private static final String FAILING = "Tags: %s\n\nLogin Workflow:\n# verify greeting is \"Hello alice\"\n# press login\n";

	private File write(String path, String text) throws IOException {
		File file = new File(project.getRoot(), path);
		file.getParentFile().mkdirs();
		FileUtils.writeFile(text, file);
		return file;
	}

	/**
	 * This writes the language, version and properties a run reads, with the local report turned
	 * off in twist.properties.
	 */
	private void fixtureProject() throws IOException {
		write("twist-conf/twist.settings", "language:\n\tclass: " + CamelCaseLanguage.class.getName());
		write("twist-conf/twist.version", "twist.version = 3.1");
		write("src/twist.properties", "twist.generate_local_report=false\n");
	}

	@Test
	public void runnerInItsOwnJvmSendsTheEventsOfTheRunInOrderAndExits() throws Exception {
		fixtureProject();
		File login = write("scenarios/login.scn", PASSING), failing = write("scenarios/failing.scn", String.format(FAILING, "slow"));
		final List<String> events = new ArrayList<String>();
		final CountDownLatch ended = new CountDownLatch(1);
		DefaultEditorService service = new DefaultEditorService();
		// Only integers, error messages and scenario file names are logged, so times (Long) are
		// left out; executionEnd releases the test.
		service.addTestListener((TestListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { TestListener.class },
				(proxy, method, args) -> {
					String event = method.getName();
					for (Object arg : args == null ? new Object[0] : args) {
						if (arg instanceof Integer)
							event += " " + arg;
						else if (arg instanceof ErrorInfo)
							event += " " + ((ErrorInfo) arg).exceptionMessage();
						else if (method.getName().startsWith("scenario") && !(arg instanceof Long))
							event += " " + new File(arg.toString()).getName();
					}
					events.add(event);
					if (method.getName().equals("executionEnd"))
						ended.countDown();
					return null;
				}));
		// The array lets the anonymous launcher hand the started process back to the test.
		final Process[] runner = new Process[1];
		// SYSTEM_EXIT lets the separate runner end its own JVM, which here exits with 0 even
		// though one scenario fails.
		service.start(new TwistLauncher() {
			public void launch(int port) {
				// The runner uses this JVM's java and class path and runs in the project folder,
				// getting the port to connect back to and the properties file; inheritIO shows its
				// output here.
				String java = new File(System.getProperty("java.home"), "bin/java").getPath();
				try {
					runner[0] = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), ScenarioExecutorMain.class.getName(), "" + port,
							new File(project.getRoot(), "src/twist.properties").getPath()).directory(project.getRoot()).inheritIO().start();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}, new PlaybackAcknowledgement(new File(project.getRoot(), "twist-conf/twist-exclude-classes.properties"), ShutdownStrategy.SYSTEM_EXIT,
				new CompositeScenarioCollection(new File[] { login, failing })));

		// A new JVM has to start, so the wait is longer than for an in-process run.
		assertTrue("the runner did not finish", ended.await(60, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("executionStart", "scenarioStart login.scn", "lineStart 3", "pass", "lineEnd 3", "lineStart 4", "pass",
				"lineEnd 4", "lineStart 5", "pass", "lineEnd 5", "scenarioEnd login.scn", "scenarioStart failing.scn", "lineStart 3",
				"verificationFailed expected:<Hello alice> but was:<Hello null>", "abortScenario", "lineEnd 3",
				"scenarioEnd failing.scn", "executionEnd"), events);
		// A runner that stays up after executionEnd fails the test, rather than hanging it.
		assertTrue(runner[0].waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, runner[0].exitValue());
	}

	@Test
	public void commandLineRunTakesTheTaggedScenariosOfTheFolderAndWritesReportsAndExitCode() throws Exception {
		fixtureProject();
		write("scenarios/login.scn", PASSING);
		write("scenarios/slow.scn", String.format(FAILING, "slow"));
		write("scenarios/more/other.scn", String.format(FAILING, "smoke, admin"));
		File reports = new File(project.getRoot(), "reports");
		File scenarios = new File(project.getRoot(), "scenarios"), conf = new File(project.getRoot(), "twist-conf");

		// Only smoke scenarios run, the subfolder included: login passes and more/other fails,
		// giving exit code 1. slow is not run and gets no XML report.
		ScenarioExecutorAntMain smoke = new ScenarioExecutorAntMain(reports, scenarios, conf, "smoke", 1);
		assertEquals(1, ScenarioExecutorAntMain.exitCode(smoke.start()));
		String index = FileUtils.readText(new File(reports, "html/index.html"));
		assertTrue(index, index.contains("Executed 2 of 3 scenarios: 1 passed, 1 failed") && index.contains("tags smoke"));
		assertTrue(FileUtils.readText(new File(reports, "xml/TEST-other.xml")).contains("failures=\"1\""));
		assertFalse(FileUtils.readText(new File(reports, "xml/TEST-login.xml")).contains("<failure"));
		assertFalse(new File(reports, "xml/TEST-slow.xml").exists());

		// "smoke & !admin" leaves only login, which passes, so the code is 0.
		assertEquals(0, ScenarioExecutorAntMain.exitCode(new ScenarioExecutorAntMain(reports, scenarios, conf, "smoke & !admin", 1).start()));
		// A null result counts as a failure.
		assertEquals(1, ScenarioExecutorAntMain.exitCode(null));
	}
}
