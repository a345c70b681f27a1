package com.thoughtworks.twist.core.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.TableRowSelection;
import com.thoughtworks.twist.core.datatable.ParameterLookupFactory;
import com.thoughtworks.twist.core.datatable.DataTableFactory;
import com.thoughtworks.twist.core.execution.fixtures.CamelCaseLanguage;
import com.thoughtworks.twist.core.execution.fixtures.Calls;
import com.thoughtworks.twist.core.execution.fixtures.LookupWorkflow;
import com.thoughtworks.twist.core.execution.hybrid.DialogResult;
import com.thoughtworks.twist.core.execution.hybrid.ExecutionStatusMessage;
import com.thoughtworks.twist.core.execution.hybrid.HybridExecutionStepResultsFactory;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.eclipse.ui.execution.DialogFactory;
import com.thoughtworks.twist.eclipse.ui.execution.ManualExecutionDriver;
import com.thoughtworks.twist.eclipse.ui.execution.ManualExecutionDriverState;
import com.thoughtworks.twist.eclipse.ui.views.execution.ExecutionStatus;
import com.thoughtworks.twist.messaging.Acknowledgment;
import com.thoughtworks.twist.messaging.EditorConnection;
import com.thoughtworks.twist.messaging.event.RecordScenarioAcknowledgement;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;
import com.thoughtworks.twist.messaging.event.ShutdownStrategy;
import com.thoughtworks.twist.messaging.event.hybrid.HybridPlaybackAcknowledgement;
import com.thoughtworks.twist.messaging.service.editor.CompositeTestListener;
import com.thoughtworks.twist.messaging.service.editor.DefaultEditorService;
import com.thoughtworks.twist.messaging.service.remote.DefaultRemoteProcessService;
import com.thoughtworks.twist.recorder.RecordingListener;
import com.thoughtworks.twist.recorder.core.RecordedItem;
import com.thoughtworks.twist.recorder.core.RecordedItemCollection;
import com.thoughtworks.twist.recorder.core.ScriptLineModificationStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScenarioExecutorTest {
	@Rule
	public TemporaryFolder project = new TemporaryFolder();

	private static final String LOGIN = "h1. Customer login\nTags: smoke, login\nContext: Application is running with user \"bob\"\n\n"
			+ "Users must log in before *anything* else.\n\nLogin Workflow:\n# enter user name \"bob\" and password \"secret\"\n"
			+ "# press login\n# verify greeting is \"Hello bob\"\n\nLookup Workflow:\n# search for <product>\n";

	private File scenario(String name, String text) throws IOException {
		File file = new File(project.getRoot(), "scenarios/" + name);
		file.getParentFile().mkdirs();
		FileUtils.writeFile(text, file);
		return file;
	}

	/**
	 * Runs the files with a listener that writes each event, with its line or result, to a list.
	 */
	private List<String> run(ScenarioCollection scenarios, TestListener... others) throws IOException {
		List<String> events = new ArrayList<String>();
		List<TestListener> listeners = new ArrayList<TestListener>(Arrays.asList(others));
		listeners.add(0, eventsTo(events));
		new ScenarioExecutor(new CompositeTestListener(listeners), scenarios).execute();
		return events;
	}

	/**
	 * Runs the acknowledgment as run does, in a runner thread of this JVM that the editor service
	 * talks to over its socket.
	 */
	private List<String> serve(DefaultEditorService service, Acknowledgment acknowledgment) throws Exception {
		List<String> events = new ArrayList<String>();
		final CountDownLatch ended = new CountDownLatch(1);
		service.addTestListener(eventsTo(events));
		service.addTestListener(new DefaultTestListener() {
			@Override
			public void executionEnd(long currentTimeInMilliSeconds) {
				ended.countDown();
			}
		});
		service.start(port -> new Thread(() -> new DefaultRemoteProcessService(port).start()).start(), acknowledgment);
		assertTrue(ended.await(20, TimeUnit.SECONDS));
		return events;
	}

	/**
	 * Runs an acknowledgment whose runner would exit the JVM, without the exit.
	 */
	static class InThisJvm implements Acknowledgment {
		private static final long serialVersionUID = 1L;
		private final Acknowledgment acknowledgment;

		InThisJvm(Acknowledgment acknowledgment) {
			this.acknowledgment = acknowledgment;
		}

		public void execute(TestListener listener, EditorConnection editor) {
			acknowledgment.execute(listener, editor);
		}

		public ShutdownStrategy shutdownStrategy() {
			return ShutdownStrategy.NONE;
		}
	}

	/**
	 * A listener that writes each event, with its line or result, to the list.
	 */
	private TestListener eventsTo(final List<String> events) throws IOException {
		new File(project.getRoot(), "twist-conf").mkdirs();
		FileUtils.writeFile("language:\n\tclass: " + CamelCaseLanguage.class.getName(), new File(project.getRoot(), "twist-conf/twist.settings"));
		Calls.LOG.clear();
		return (TestListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { TestListener.class },
				(proxy, method, args) -> {
					String event = method.getName();
					for (Object arg : args == null ? new Object[0] : args) {
						if (arg instanceof Integer || arg instanceof Enum)
							event += " " + arg;
						else if (arg instanceof String && method.getName().startsWith("scenario"))
							event += " " + new File((String) arg).getName();
						else if (arg instanceof ErrorInfo)
							event += " @" + ((ErrorInfo) arg).getLineNo() + " " + ((ErrorInfo) arg).exceptionMessage();
						else if (arg instanceof ScenarioExecutionInfo)
							event += " " + arg.toString().substring(arg.toString().lastIndexOf('/') + 1);
					}
					events.add(event);
					return null;
				});
	}

	@Test
	public void runsEachDataTableRowThroughContextsHooksAndStepsWithSpringStores() throws IOException {
		File login = scenario("login.scn", LOGIN);
		FileUtils.writeFile("product\nbook\npen\n", new File(login.getPath() + ".csv"));
		List<String> row = Arrays.asList("preconditionExecuted PASS SET_UP 0", "lineStart 7", "pass", "lineEnd 7", "lineStart 8", "pass", "lineEnd 8",
				"lineStart 9", "pass", "lineEnd 9", "lineStart 12", "pass", "lineEnd 12", "preconditionExecuted PASS TEAR_DOWN 0", "scenarioEnd login.scn");
		List<String> expected = new ArrayList<String>(Arrays.asList("executionStart", "scenarioStart login.scn row 0"));
		expected.addAll(row);
		expected.add("scenarioStart login.scn row 1");
		expected.addAll(row);
		expected.add("executionEnd");
		assertEquals(expected, run(new CompositeScenarioCollection(new File[] { login })));
		// The hooks run around each step; both workflows share the scenario's store, which Spring
		// autowired, and the greeting comes from twist.properties through the suite context.
		List<String> calls = Arrays.asList("setUp bob", "before", "after", "before", "login bob", "after", "before", "after", "before",
				"search book as bob", "after", "tearDown bob");
		assertEquals(calls, Calls.LOG.subList(0, 12));
		assertEquals("search pen as bob", Calls.LOG.get(21));
	}

	@Test
	public void reportsFailuresErrorsAndMissingBindingsAndSkipsTheRest() throws IOException {
		File failing = scenario("failing.scn", "Login Workflow:\n# verify greeting is \"Hello alice\"\n# press login\n");
		File errors = scenario("errors.scn", "Login Workflow:\n# wait \"2\" seconds\n# crash\n# press login\n");
		File missing = scenario("missing.scn", "Context: Nobody is there\n\nLogin Workflow:\n# press login\n");
		File unbound = scenario("unbound.scn", "Lookup Workflow:\n# fly away\n# search for \"x\"\n");
		PrintStream stdout = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console, true));
		List<String> events;
		try {
			events = run(new FileBasedScenarioCollection(new File[] { failing, errors, missing, unbound }), new ConsoleOutputListener());
		} finally {
			System.setOut(stdout);
		}
		assertEquals(Arrays.asList("executionStart",
				"scenarioStart failing.scn", "lineStart 1", "verificationFailed @1 expected:<Hello alice> but was:<Hello null>", "abortScenario",
				"lineEnd 1", "scenarioEnd failing.scn",
				"scenarioStart errors.scn", "lineStart 1", "pass", "lineEnd 1", "lineStart 2", "error @2 crashed", "abortScenario", "lineEnd 2",
				"scenarioEnd errors.scn",
				"scenarioStart missing.scn", "preconditionFixtureNotImplemented", "abortScenario", "scenarioEnd missing.scn",
				"scenarioStart unbound.scn", "lineStart 1",
				"methodNotFound @1 Could not find method 'fly away' in class '" + LookupWorkflow.class.getName() + "'", "abortScenario", "lineEnd 1",
				"scenarioEnd unbound.scn", "executionEnd"), events);
		// A skipped step's hooks do not run; those of a failing step do.
		assertEquals(Arrays.asList("before", "after", "before", "wait 2", "after", "before", "after", "before", "after"), Calls.LOG);
		String printed = console.toString();
		assertTrue(printed, printed.startsWith("Executing 4 scenarios"));
		assertTrue(printed, printed.contains("Error: crash, Reason: crashed") && printed.contains("Context not implemented: Nobody is there"));
		assertTrue(printed, printed.trim().endsWith("Execution completed"));
	}

	@Test
	public void aScenarioWithADataTableRunsItsSelectedRowsOrAllOfThem() throws IOException {
		File plain = scenario("plain.scn", "Lookup Workflow:\n# search for <product>\n");
		assertTrue(ScenarioCollectionFactory.scenarioCollectionFor(plain) instanceof FileBasedScenarioCollection);
		assertEquals(-1, ScenarioCollectionFactory.scenarioCollectionFor(plain).scenarios().get(0).getSelectedIndex());

		FileUtils.writeFile("product\nbook\npen\n", new File(plain.getPath() + ".csv"));
		ScenarioCollection all = ScenarioCollectionFactory.scenarioCollectionFor(plain);
		assertTrue(all instanceof DataTableBasedScenarioCollection);
		assertEquals(2, all.scenarios().size());
		TableRowSelection second = new TableRowSelection();
		second.addRowToSelection(1, ParameterLookupFactory.fromSelectedRow(DataTableFactory.getDataTable(plain), 1));
		ScenarioCollection selected = ScenarioCollectionFactory.scenarioCollectionFor(second, plain);
		assertEquals(1, selected.scenarios().size());
		assertEquals(1, selected.scenarios().get(0).getSelectedIndex());
		assertEquals("pen", selected.scenarios().get(0).collectParameters().get(0).value());
	}

	@Test
	public void aConceptStepRunsItsConceptsStepsWithThePassedValuesAndFailsAtTheStepThatFails() throws IOException {
		File concepts = new File(project.getRoot(), "ExtractedConcepts");
		concepts.mkdirs();
		FileUtils.writeFile("Concept: $ log in as <user>\n\nLogin Workflow:\n# enter user name <user> and password \"secret\"\n# press login\n",
				new File(concepts, "login.cpt"));
		FileUtils.writeFile("Concept: $ greet <name>\n\nLogin Workflow:\n# press login\n# verify greeting is <name>\n", new File(concepts, "greet.cpt"));
		FileUtils.writeFile("Concept: $ go round\n\n# press login\n$ go round\n", new File(concepts, "round.cpt"));
		File calling = scenario("concept.scn", "Lookup Workflow:\n$ log in as \"bob\"\n$ greet \"Hi bob\"\n");
		File circular = scenario("circular.scn", "Login Workflow:\n$ go round\n");
		final List<ErrorInfo> failed = new ArrayList<ErrorInfo>();
		// The concept's steps bind to the class its title names and report on the calling line;
		// its error tells which of them went wrong, and a concept calling itself is an error.
		assertEquals(Arrays.asList("executionStart", "scenarioStart concept.scn", "lineStart 1", "pass", "lineEnd 1", "lineStart 2",
				"verificationFailed @2 expected:<Hi bob> but was:<Hello bob>", "abortScenario", "lineEnd 2", "scenarioEnd concept.scn",
				"scenarioStart circular.scn", "lineStart 1", "error @1 Circular concept: go round calls itself", "abortScenario", "lineEnd 1",
				"scenarioEnd circular.scn", "executionEnd"), run(new FileBasedScenarioCollection(new File[] { calling, circular }), new DefaultTestListener() {
					@Override
					public void verificationFailed(String text, ErrorInfo info) {
						failed.add(info);
					}
				}));
		assertEquals(Arrays.asList("before", "login bob", "after", "before", "login bob", "after", "before", "login null", "after"), Calls.LOG);
		ErrorInfo info = failed.get(0);
		assertTrue(info.hasExecuted(0) && info.hasExecuted(1) && !info.hasExecuted(2) && !info.errorAt(0) && info.errorAt(1));
		assertEquals("verify greeting is \"Hi bob\"", info.getErrorAt(1).message());
	}

	@Test
	public void aRulesTableSetsItsInputsChecksEachQuestionColumnAndTellsEachCell() throws IOException {
		File rules = scenario("rules.scn", "Discount Rules:\n|customer|amount|discount?|greeting?|\n|bob|100|10|Hi bob|\n|ann|50|5|Hi ann|\n"
				+ "|eve|20|0|Hi eve|\n|tom|x|0|Hi tom|\n\nLogin Workflow:\n# press login\n");
		// Cells count from 0 by table, row without the header, and column; a wrong value fails its
		// cell, a throwing method or an input that cannot be converted is an error (the latter
		// ends its row), and the scenario stops after the table.
		assertEquals(Arrays.asList("executionStart", "scenarioStart rules.scn", "passCell 0 0 2", "passCell 0 0 3",
				"failCell 0 1 2 @3 discount? expected \"5\" but was \"0\"", "passCell 0 1 3", "passCell 0 2 2", "errorCell 0 2 3 @4 no greeting for eve",
				"errorCell 0 3 1 @5 For input string: \"x\"", "abortScenario", "scenarioEnd rules.scn", "executionEnd"),
				run(new FileBasedScenarioCollection(new File[] { rules })));
		assertEquals(Arrays.asList("row", "row", "row", "row"), Calls.LOG);
	}

	// X7: a hybrid run
	@Test
	public void inARunFromTheIdeAStepWithoutMethodOrAContextWithoutFixtureTakesTheUsersAnswer() throws Exception {
		File hybrid = scenario("hybrid.scn", "Context: Nobody is there\n\nLogin Workflow:\n# fly away\n# press login\n# jump\n# press login\n");
		final DefaultEditorService service = new DefaultEditorService();
		final List<String> asked = new ArrayList<String>();
		// The user sets the context up and passes the first manual step; the second fails.
		service.addHybridExecutionListener(new HybridExecutionListener() {
			public void readyForHybridStep() {
				DialogResult result = new DialogResult();
				if (asked.add("step") && asked.size() == 2)
					result.stepPass(new ExecutionStatusMessage("fly away", ""));
				else
					result.stepFailed(new ExecutionStatusMessage("jump", "too high"));
				service.sendHybridExecutionResults(new HybridExecutionStepResultsFactory().create(result));
			}

			public void readyForHybridPreconditionStep() {
				asked.add("context");
				DialogResult result = new DialogResult();
				result.stepPass(new ExecutionStatusMessage("Nobody is there", ""));
				service.sendHybridExecutionResults(new HybridExecutionStepResultsFactory().create(result));
			}

			public void hybridStepCompleted() {
				asked.add("completed");
			}

			public void hybridStepAborted() {
				asked.add("aborted");
			}

			public void hybridPreconditionStepCompleted() {
			}
		});
		List<String> events = serve(service, new HybridPlaybackAcknowledgement(null, ShutdownStrategy.NONE,
				new FileBasedScenarioCollection(new File[] { hybrid })));
		assertEquals(Arrays.asList("executionStart", "scenarioStart hybrid.scn", "lineStart 0", "preconditionExecuted PASS SET_UP 0", "lineEnd 0",
				"lineStart 3", "pass", "lineEnd 3", "lineStart 4", "pass", "lineEnd 4", "lineStart 5", "fail @-1 too high", "handleComment",
				"abortScenario", "lineEnd 5", "scenarioEnd hybrid.scn", "executionEnd"), events);
		assertEquals(Arrays.asList("context", "step", "completed", "step", "aborted"), asked);
	}

	// X7: the IDE keeps one answer for the scenario; a dialog closed without an answer stops it
	@Test
	public void aStepWhoseDialogIsClosedWithoutAnAnswerStopsTheScenarioAfterAnAnsweredOne() throws Exception {
		File hybrid = scenario("unanswered.scn", "Login Workflow:\n# fly away\n# jump\n# press login\n");
		final DefaultEditorService service = new DefaultEditorService();
		final DialogResult result = new DialogResult();
		final List<String> asked = new ArrayList<String>();
		service.addHybridExecutionListener(new HybridExecutionListener() {
			public void readyForHybridStep() {
				if (asked.add("step") && asked.size() == 1)
					result.stepPass(new ExecutionStatusMessage("fly away", ""));
				service.sendHybridExecutionResults(new HybridExecutionStepResultsFactory().create(result));
			}

			public void readyForHybridPreconditionStep() {
			}

			public void hybridStepCompleted() {
				asked.add("completed");
			}

			public void hybridStepAborted() {
				asked.add("aborted");
			}

			public void hybridPreconditionStepCompleted() {
			}
		});
		List<String> events = serve(service, new HybridPlaybackAcknowledgement(null, ShutdownStrategy.NONE,
				new FileBasedScenarioCollection(new File[] { hybrid })));
		assertEquals(Arrays.asList("executionStart", "scenarioStart unanswered.scn", "lineStart 1", "pass", "lineEnd 1", "lineStart 2",
				"abortScenario", "lineEnd 2", "scenarioEnd unanswered.scn", "executionEnd"), events);
		assertEquals(Arrays.asList("step", "completed", "step", "aborted"), asked);
	}

	@Test
	public void aRecordingRunStopsAtAStepWithoutMethodAndHasTheDriverRecordItAtTheIdesCommand() throws Exception {
		File scenario = scenario("record.scn", "Login Workflow:\n# press login\n# fly away\n# press login\n");
		final DefaultEditorService service = new DefaultEditorService();
		final List<String> heard = new ArrayList<String>();
		// As the recorder session does: start recording the step it is told of, and complete it
		// once something was recorded.
		service.addRecordingListener(new RecordingListener() {
			private static final long serialVersionUID = 1L;

			public void recordingStarted(ScriptLineModificationStrategy strategy, ListItem listItem, int line) {
				heard.add("started " + listItem.text() + " " + line);
				if (heard.size() == 1)
					service.recordingStarted(strategy, listItem, line);
			}

			public void record(RecordedItemCollection toRecord) {
				heard.add(toRecord.generateScript("driver", new CamelCaseLanguage()).trim());
				service.recordingCompleted();
			}

			public void recordingCompleted() {
				heard.add("completed");
			}

			public void record(RecordedItem toRecord) {
				heard.add("item");
			}

			public void abortRecording() {
				heard.add("aborted");
			}

			public void errorInRecording(ErrorInfo errorInfo) {
				heard.add("error");
			}
		});
		List<String> events = serve(service, new InThisJvm(new RecordScenarioAcknowledgement(scenario, "driver", null, null, 0, "RECORD_MODE")));
		assertEquals(Arrays.asList("executionStart", "scenarioStart record.scn", "lineStart 1", "pass", "lineEnd 1", "lineStart 2", "lineEnd 2",
				"lineStart 3", "pass", "lineEnd 3", "scenarioEnd record.scn", "executionEnd"), events);
		assertEquals(Arrays.asList("started fly away 2", "started fly away 2", "driver.click(\"fly\");", "completed"), heard);
		assertEquals(Arrays.asList("before", "login null", "after", "before", "begin recording", "after",
				"before", "login null", "after"), Calls.LOG);
	}

	/**
	 * X6, execute manually: the scripted user answers the context, the enabled steps and the row in turn; the disabled step is not asked.
	 */
	@Test
	public void aManualRunAsksForTheContextEachStepAndEachRowAndReportsTheAnswers() throws IOException {
		File manual = scenario("manual.scn", "Context: Application is running with user \"bob\"\n\nLogin Workflow:\n# press login\n//# jump\n"
				+ "# verify greeting is \"Hello bob\"\n\nDiscount Rules:\n|amount|discount?|\n|100|10|\n");
		final List<ExecutionStatus> answers = new ArrayList<ExecutionStatus>(Arrays.asList(ExecutionStatus.PASS, ExecutionStatus.PASS,
				ExecutionStatus.FAIL, ExecutionStatus.ERROR));
		DialogFactory user = (DialogFactory) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DialogFactory.class },
				(proxy, method, args) -> {
					((ManualExecutionDriverState) args[0]).setExecutionState(answers.remove(0), null);
					return null;
				});
		List<String> events = new ArrayList<String>();
		CompositeTestListener listener = new CompositeTestListener(Arrays.asList(eventsTo(events)));
		new ManualScenarioExecutor(listener, new ManualExecutionDriver(listener, user), new FileBasedScenarioCollection(new File[] { manual })).execute();
		assertEquals(Arrays.asList("executionStart", "scenarioStart manual.scn", "lineStart 0", "pass", "lineEnd 0", "lineStart 3", "pass",
				"lineEnd 3", "lineStart 5", "fail @5 # verify greeting is \"Hello bob\"", "lineEnd 5", "lineStart 9", "errorCell 0 0 0 @-1 |100|10|",
				"errorCell 0 0 1 @-1 |100|10|", "lineEnd 9", "scenarioEnd manual.scn", "executionEnd"), events);
	}
}
