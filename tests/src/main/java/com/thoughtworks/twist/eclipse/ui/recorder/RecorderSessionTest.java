package com.thoughtworks.twist.eclipse.ui.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.core.execution.CompositeScenarioCollection;
import com.thoughtworks.twist.core.execution.DefaultMutex;
import com.thoughtworks.twist.core.execution.DefaultTestListener;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverFacade;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverRegistry;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectCreator;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.eclipse.ui.editor.actions.ExecutionAction;
import com.thoughtworks.twist.eclipse.ui.execution.DefaultSourceModifierFactory;
import com.thoughtworks.twist.eclipse.ui.execution.SingletonLauncher;
import com.thoughtworks.twist.messaging.event.RecordScenarioAcknowledgement;
import com.thoughtworks.twist.messaging.event.ShutdownStrategy;
import com.thoughtworks.twist.messaging.event.hybrid.HybridPlaybackAcknowledgement;
import com.thoughtworks.twist.messaging.service.editor.DefaultEditorService;
import com.thoughtworks.twist.tests.Workbench;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.TextInvocationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Recording in a small Swing application through the Frankenstein driver. The launch that the
 * record action or the quick assist asks for is started behind the licence check: as
 * HookExecutionListeners.recordScenario and its gated runnable start it, with the user in the
 * Twist Recorder window and in the application.
 */
public class RecorderSessionTest {
	private static final String PROJECT = "RecorderSessionTest";
	/**
	 * In the Swing app, Add appends a space and the name to the label and clears the field. The
	 * frame is undecorated at (20, 850), so the field spans screen x 30–260, y 860–890, and the
	 * button y 900–930. The robot clicks (120, 875) and (120, 915) into them.
	 */
	private static final String ADDER = "package app;\n\nimport java.awt.event.*;\nimport javax.swing.*;\n\n"
			+ "public class Adder {\n\tpublic static void main(String[] args) {\n\t\tfinal JFrame frame = new JFrame(\"Adder\");\n"
			+ "\t\tfinal JTextField name = new JTextField();\n\t\tfinal JLabel added = new JLabel();\n\t\tJButton add = new JButton(\"Add\");\n"
			+ "\t\tname.setName(\"name\");\n\t\tname.setBounds(10, 10, 230, 30);\n\t\tadd.setBounds(10, 50, 230, 30);\n\t\tadded.setBounds(10, 90, 230, 30);\n"
			+ "\t\tadd.addActionListener(new ActionListener() {\n\t\t\tpublic void actionPerformed(ActionEvent e) {\n"
			+ "\t\t\t\tadded.setText(added.getText() + \" \" + name.getText());\n\t\t\t\tname.setText(\"\");\n\t\t\t}\n\t\t});\n"
			+ "\t\tframe.setUndecorated(true);\n\t\tframe.setLayout(null);\n\t\tframe.add(name);\n\t\tframe.add(add);\n\t\tframe.add(added);\n"
			+ "\t\tframe.setBounds(20, 850, 250, 130);\n\t\tframe.setVisible(true);\n\t}\n}\n";

	/** The test application closes a dialog that stays open for a while; the recorder window stays for its session. */
	private final Listener keepRecorderOpen = e -> {
		// doit = false vetoes the close. Setting the type to SWT.None also keeps the event from
		// the window's own listeners.
		if (e.widget instanceof Shell && "Twist Recorder".equals(((Shell) e.widget).getText())) {
			e.doit = false;
			e.type = SWT.None;
		}
	};
	/**
	 * Each entry holds the {files, config} of one launch request. The list is written by the
	 * launcher callback and read while waiting.
	 */
	private final List<Object[]> launches = new CopyOnWriteArrayList<Object[]>();
	private IProject project;
	/**
	 * The last Java launch started. After terminates it if it still runs.
	 */
	private ILaunch launch;

	@Before
	public void frankensteinProject() throws Exception {
		// The New Project wizard's driver options, filled in for the Frankenstein driver
		Shell shell = new Shell();
		TwistDriverFacade driver = new TwistDriverRegistry().driverByName("Frankenstein");
		driver.getCustomOptionsUI(shell, e -> {});
		Workbench.find(shell, Text.class).get(0).setText("app.Adder");
		Workbench.find(shell, Text.class).get(1).setText("");
		driver.setTwistSetting("fieldName", driver.defaultFieldName());
		driver.setTwistSetting("class", driver.defaultClassName());
		project = new TwistProjectCreator(PROJECT, "java", new TwistProjectProperties(driver, null, null, null)).createTwistProject();
		shell.dispose();
		Workbench.write(project, "src/app/Adder.java", ADDER);
		Workbench.write(project, "src/AddingPeople.java", "public class AddingPeople {\n}\n");
		// Built so Adder and the fixture compile before anything is launched.
		Workbench.build(project);
		// Added before any recorder can open, and removed in After.
		Display.getCurrent().addFilter(SWT.Close, keepRecorderOpen);
		// Puts a launcher into the singleton that only records each request. record and run start
		// the launch themselves from what it recorded.
		instance(SingletonLauncher.getTestInstance((p, files, mode, config) -> launches.add(new Object[] { files, config }), new DefaultMutex()));
	}

	@After
	public void deleteProject() throws Exception {
		// Clears the test launcher from the singleton field.
		instance(null);
		Display.getCurrent().removeFilter(SWT.Close, keepRecorderOpen);
		if (launch != null && launch.canTerminate())
			launch.terminate();
		Workbench.delete(project);
	}

	// R1, R4: each step recorded in the application is written into the fixture as its driver calls; a run replays them
	@Test
	public void recordsTheStepsOfAScenarioIntoTheFixture() throws Exception {
		IFile scenario = Workbench.write(project, "scenarios/adding.scn", "Adding People:\n# add alice\n# add bob\n");
		ScenarioEditor editor = (ScenarioEditor) Workbench.open(scenario);
		// Only requests the launch. record picks it up from launches.
		ExecutionAction.RECORD_SCENARIO.run(editor);
		record(editor, "add alice", "alice", "add bob", "bob");
		String fixture = Workbench.read(project.getFile("src/AddingPeople.java"));
		assertTrue(fixture, fixture.matches(recorded("addAlice", "alice")) && fixture.matches(recorded("addBob", "bob")));
		// Replays the recorded fixture, and both steps must pass.
		assertEquals("[pass add alice, pass add bob]", run(scenario).toString());
	}

	// R3: "Re-record in ..." from the quick assist records an implemented step anew
	@Test
	public void reRecordsAnImplementedStepFromTheQuickAssist() throws Exception {
		// The existing body enters "bob". Finding alice recorded afterwards proves the step was
		// recorded anew.
		Workbench.write(project, "src/AddingPeople.java", "import com.thoughtworks.twist.driver.frankenstein.TwistFrankensteinDriver;\n\n"
				+ "public class AddingPeople {\n\tprivate TwistFrankensteinDriver frankensteinDriver;\n\n"
				+ "\tpublic AddingPeople(TwistFrankensteinDriver frankensteinDriver) {\n\t\tthis.frankensteinDriver = frankensteinDriver;\n\t}\n\n"
				+ "\tpublic void addAlice() throws Exception {\n\t\tfrankensteinDriver.enterText(\"name\", \"bob\");\n\t}\n}\n");
		Workbench.build(project);
		IFile scenario = Workbench.write(project, "scenarios/adding.scn", "Adding People:\n# add alice\n");
		ScenarioEditor editor = (ScenarioEditor) Workbench.open(scenario);
		ICompletionProposal[] proposals = quickAssist(editor, "add alice");
		// The re-record proposal is expected first. The record proposal is the last one (see R2).
		assertEquals("Re-record in \"AddingPeople\"", proposals[0].getDisplayString());
		proposals[0].apply(editor.getDocument());
		record(editor, "add alice", "alice");
		String fixture = Workbench.read(project.getFile("src/AddingPeople.java"));
		assertTrue(fixture, fixture.matches(recorded("addAlice", "alice")));
	}

	// R2: "Record this step" from the quick assist on an unimplemented step records that step alone, the one before it done by hand
	@Test
	public void recordsOneStepFromTheQuickAssist() throws Exception {
		IFile scenario = Workbench.write(project, "scenarios/adding.scn", "Adding People:\n# add alice\n# add bob\n");
		ScenarioEditor editor = (ScenarioEditor) Workbench.open(scenario);
		ICompletionProposal[] proposals = quickAssist(editor, "add bob");
		assertEquals("Record this step", proposals[proposals.length - 1].getDisplayString());
		proposals[proposals.length - 1].apply(editor.getDocument());
		record(editor, "add alice", "alice", "add bob", "bob");
		String fixture = Workbench.read(project.getFile("src/AddingPeople.java"));
		// addAlice must be absent: the first step was done by hand, not recorded.
		assertTrue(fixture, fixture.matches(recorded("addBob", "bob")) && !fixture.contains("addAlice"));
	}

	/** The quick assist's proposals on the step, as Ctrl+1 computes them. */
	private static ICompletionProposal[] quickAssist(ScenarioEditor editor, String step) {
		// The offset is the first occurrence of the step text, with a zero-length selection.
		return editor.getTextViewer().getQuickAssistAssistant().getQuickAssistProcessor()
				.computeQuickAssistProposals(new TextInvocationContext(editor.getTextViewer(), editor.getDocument().get().indexOf(step), 0));
	}

	/** The recorded method, its text a constant of the fixture. */
	private static String recorded(String method, String text) {
		// (?s) lets .* span lines. For ("addBob", "bob") it needs a constant String bob = "bob";
		// and addBob() throws Exception { frankensteinDriver.enterText(name, bob);
		// frankensteinDriver.clickButton(Add); }.
		return "(?s).*String " + text + " = \"" + text + "\";.*" + method + "\\(\\) throws Exception \\{\\s*frankensteinDriver.enterText\\(name, " + text
				+ "\\);\\s*frankensteinDriver.clickButton\\(Add\\);\\s*\\}.*";
	}

	/**
	 * Sets up the recorder session for the launch that was asked for as recordScenario does, and
	 * starts it as its gated runnable does; then records the given step text a step, and saves it
	 * (a step before the line asked for is done by hand, and confirmed as done).
	 */
	@SuppressWarnings("unchecked")
	private void record(ScenarioEditor editor, String... stepsAndTexts) throws Exception {
		// The action only queued the request. This waits up to 30 s for it and uses the first one.
		assertTrue(Workbench.waitUntil(30000, () -> !launches.isEmpty()));
		File[] files = (File[]) launches.get(0)[0];
		Map<String, String> config = (Map<String, String>) launches.get(0)[1];
		int line = Integer.parseInt(config.get("RECORD_LINE_NUMBER"));
		TwistWorkspace workspace = PluginRegistry.getWorkspace();
		DefaultEditorService service = new DefaultEditorService();
		RecorderSessionModel model = new RecorderSessionModel(project, service, new DefaultSourceModifierFactory(config.get("DRIVER_FIELD_NAME"),
				config.get("DRIVER_CLASS_NAME"), project, TwistCorePlugin.getDefault().languageFor(project)), new Scenarios(workspace.runtimeLanguageFor(project),
				workspace.getAllScenariosIn(project)).getOrderedFixturesListFor(editor.getScenario()), line, config.get("RECORD_MODE"),
				lineNumber -> editor.getScenario().getCurrentWorkFlowTitle(lineNumber));
		RecorderSessionView view = new RecorderSessionView(parent -> {});
		new RecorderSessionController(model, view, view);
		// service.start calls launch back with the port it listens on. The acknowledgement carries
		// the scenario file and the line to record from.
		service.start(port -> launch(config, files, port), new RecordScenarioAcknowledgement(files[0], config.get("DRIVER_BEAN_ID"),
				project.getFile("twist-conf/twist-exclude-classes.properties").getLocation().toFile(), editor.getCurrentLookup(), line,
				config.get("RECORD_MODE")));
		// The recorder window runs its own event loop: the user acts from a thread of their own
		Throwable[] failed = new Throwable[1];
		// The UI thread must keep running the recorder's event loop. The robot therefore works
		// from its own thread and reaches widgets only through syncExec.
		Thread user = new Thread(() -> {
			try {
				Robot robot = new Robot();
				for (int i = 0; i < stepsAndTexts.length; i += 2) {
					String step = stepsAndTexts[i];
					// Waits up to 60 s until the model is at this step and one of its three
					// buttons shows.
					assertTrue(step, until(60000, () -> currentStep(model).equals(step)
							&& (button("&Record") != null || button("&Save Recorded Step") != null || button("Done with manual execution") != null)));
					// A zero wait checks once. Record is pressed only when it is shown.
					if (until(0, () -> button("&Record") != null))
						Display.getDefault().syncExec(() -> press(button("&Record")));
					// A step before the requested line shows the manual-execution button instead
					// of Save, and the same input is typed either way.
					String done = until(0, () -> button("Done with manual execution") != null) ? "Done with manual execution" : "&Save Recorded Step";
					assertTrue(until(10000, () -> button(done) != null));
					robot.delay(1000);
					// Into the name field, per ADDER's bounds.
					click(robot, 120, 875);
					for (char c : stepsAndTexts[i + 1].toCharArray()) {
						// Typed without Shift, so the texts must use lowercase letters and
						// unshifted characters only.
						robot.keyPress(KeyEvent.getExtendedKeyCodeForChar(c));
						robot.keyRelease(KeyEvent.getExtendedKeyCodeForChar(c));
					}
					// Clicks the Add button.
					click(robot, 120, 915);
					robot.delay(1000);
					Display.getDefault().syncExec(() -> press(button(done)));
				}
			} catch (Throwable e) {
				// A failure here would otherwise end with the thread. It is rethrown on the test
				// thread below.
				failed[0] = e;
			}
		});
		user.start();
		// Waits up to 3 min for the robot to finish and the application to exit.
		assertTrue(Workbench.waitUntil(180000, () -> !user.isAlive() && launch.isTerminated()));
		if (failed[0] != null)
			throw new AssertionError(failed[0]);
		// Lets the jobs started by saving finish before the fixture is read.
		Workbench.waitForJobs();
	}

	/** Whether the condition holds on the UI thread within the given time. */
	private static boolean until(long millis, BooleanSupplier condition) throws InterruptedException {
		// A zero wait still evaluates the condition once.
		long end = System.currentTimeMillis() + millis;
		boolean[] holds = new boolean[1];
		do {
			Display.getDefault().syncExec(() -> holds[0] = condition.getAsBoolean());
			// The deadline is checked after evaluating, so the condition gets a last try at the
			// deadline.
			if (holds[0] || System.currentTimeMillis() > end)
				return holds[0];
			Thread.sleep(200);
		} while (true);
	}

	private static String currentStep(RecorderSessionModel model) {
		try {
			return model.currentStep();
		} catch (NullPointerException e) {
			return "";
		}
	}

	private static void click(Robot robot, int x, int y) {
		robot.mouseMove(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(100);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(300);
	}

	/** The shown button of that text in a shown shell. */
	private static Button button(String text) {
		// Call on the UI thread only. A hidden or disabled button counts as absent.
		for (Shell shell : Display.getDefault().getShells())
			if (shell.isVisible())
				for (Button button : Workbench.find(shell, Button.class))
					if (text.equals(button.getText()) && button.isVisible() && button.isEnabled())
						return button;
		return null;
	}

	private static void press(Button button) {
		// Sends Selection straight to the button's listeners instead of a real click.
		button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	/** The steps a run of the scenario reports, started as HookExecutionListeners.launchExecution's gated runnable starts it. */
	private List<String> run(IFile scenario) throws Exception {
		// Filled by the listener while the test thread waits, hence the copy-on-write list.
		List<String> results = new CopyOnWriteArrayList<String>();
		DefaultEditorService service = new DefaultEditorService();
		service.addTestListener(new DefaultTestListener() {
			private static final long serialVersionUID = 1L;

			public void pass(String text) {
				results.add("pass " + text);
			}

			public void fail(String text, ErrorInfo info) {
				results.add("fail " + text + info);
			}

			public void error(String text, ErrorInfo info) {
				results.add("error " + text + info);
			}
		});
		File[] files = { scenario.getLocation().toFile() };
		Map<String, String> config = new HashMap<String, String>();
		config.put("launch_style", "multiple-scenarios");
		service.start(port -> launch(config, files, port), new HybridPlaybackAcknowledgement(project.getFile("twist-conf/twist-exclude-classes.properties")
				.getLocation().toFile(), ShutdownStrategy.SYSTEM_EXIT, new CompositeScenarioCollection(files)));
		// launch is set by the callback. This waits up to 60 s for the run to exit.
		assertTrue(Workbench.waitUntil(60000, () -> launch.isTerminated()));
		return results;
	}

	/**
	 * What NewScenarioLaunchConfigurationDelegate launches once the editor service has its port:
	 * the Java launch of the driver's configuration, given the port and twist.properties.
	 */
	private void launch(Map<String, String> config, File[] files, int port) {
		try {
			ILaunchConfigurationWorkingCopy java = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION).newInstance(null, PROJECT);
			java.setAttributes(TwistProjectProperties.forProject(project).driver().getConfiguration(project, config, files).getAttributes());
			// Replaces the driver's program arguments with the port and then the quoted path, so
			// spaces in the path survive.
			java.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS,
					port + " \"" + project.getFile("src/twist.properties").getLocation().toOSString() + "\"");
			// Kept in the field so that record, run and After can wait on it or terminate it.
			launch = java.launch(ILaunchManager.RUN_MODE, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets the private static instance field directly. Null clears the test launcher.
	 */
	private static void instance(SingletonLauncher launcher) throws Exception {
		Field instance = SingletonLauncher.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, launcher);
	}
}
