package com.thoughtworks.twist.driver.swtbot.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.execution.CompositeScenarioCollection;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.driver.swtbot.SWTBotLaunchConfigurationFactory;
import com.thoughtworks.twist.eclipse.ui.execution.HookExecutionListeners;
import com.thoughtworks.twist.eclipse.ui.views.ScenarioExecutionView;
import com.thoughtworks.twist.messaging.event.ShutdownStrategy;
import com.thoughtworks.twist.messaging.event.hybrid.HybridPlaybackAcknowledgement;
import com.thoughtworks.twist.messaging.service.editor.DefaultEditorService;
import com.thoughtworks.twist.tests.Workbench;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPartReference;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scenarios of an SWTBot project run inside the application under test (the IDE workbench), whose
 * fixtures drive it through the driver bean: a step that writes to a console and finds the Console
 * view, and a step that fails on what the console says.
 */
public class SWTBotRunTest {

	/**
	 * writeToTheConsole polls up to 100 times at 100 ms, about 10 s, because the printed text may
	 * reach the Console view later. showView runs in syncExec because it touches widgets.
	 * verifyTheConsoleSays does not wait.
	 */
	private static final String FIXTURE = "package swtbotrun;\n\n"
			+ "import com.thoughtworks.twist.core.execution.TwistVerification;\n"
			+ "import com.thoughtworks.twist.driver.swtbot.SWTBotDriver;\n"
			+ "import org.eclipse.ui.PlatformUI;\n"
			+ "import org.eclipse.ui.console.*;\n"
			+ "import org.springframework.beans.factory.annotation.Autowired;\n\n"
			+ "public class ConsoleWorkflow {\n"
			+ "\t@Autowired\n\tprivate SWTBotDriver bot;\n\n"
			+ "\tpublic void writeToTheConsole(String text) throws Exception {\n"
			+ "\t\tMessageConsole console = new MessageConsole(\"Twist\", null);\n"
			+ "\t\tConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });\n"
			+ "\t\tPlatformUI.getWorkbench().getDisplay().syncExec(() -> {\n"
			+ "\t\t\ttry {\n"
			+ "\t\t\t\tPlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(IConsoleConstants.ID_CONSOLE_VIEW);\n"
			+ "\t\t\t} catch (Exception e) {\n\t\t\t\tthrow new RuntimeException(e);\n\t\t\t}\n\t\t});\n"
			+ "\t\tConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);\n"
			+ "\t\tconsole.newMessageStream().print(text);\n"
			+ "\t\tfor (int i = 0; i < 100 && !bot.viewByTitle(\"Console\").bot().styledText().getText().equals(text); i++)\n"
			+ "\t\t\tThread.sleep(100);\n"
			+ "\t\tTwistVerification.verifyEquals(text, bot.viewByTitle(\"Console\").bot().styledText().getText());\n"
			+ "\t}\n\n"
			+ "\tpublic void verifyTheConsoleSays(String text) {\n"
			+ "\t\tTwistVerification.verifyEquals(text, bot.viewByTitle(\"Console\").bot().styledText().getText());\n"
			+ "\t}\n}\n";

	private static IProject project;
	private static File work;

	@BeforeClass
	public static void anSWTBotProjectRunningTheIDE() throws Exception {
		// The name matches the fixture's package and is typed into the wizard below.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("swtbotrun");
		work = Files.createTempDirectory("swtbotrun").toFile();
		IWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("com.thoughtworks.twist.eclipse.ui.wizards.NewTwistProjectWizard").createWizard();
		WizardDialog dialog = new WizardDialog(Workbench.page().getWorkbenchWindow().getShell(), wizard);
		try {
			dialog.create();
			for (IWizardPage page : wizard.getPages()) {
				Composite control = (Composite) page.getControl();
				// Only the page that has the "Advanced Settings>>" button is filled in; click
				// returns false on the other pages.
				if (click(control, "Advanced Settings>>")) {
					// The first Text on the page is taken as the project name, so the result
					// depends on the page's widget order.
					Workbench.find(control, Text.class).get(0).setText(project.getName());
					click(control, "SWTBot");
					click(control, "&Application id:");
					// The second combo of the page. If the workbench id is not listed, indexOf
					// gives -1, which Combo.select ignores.
					Combo applications = Workbench.find(control, Combo.class).get(1);
					applications.select(applications.indexOf("org.eclipse.ui.ide.workbench"));
				}
			}
			assertTrue(wizard.performFinish());
		} finally {
			// Closed in finally, so a failed performFinish does not leave the dialog open.
			dialog.close();
		}
		// Waiting for the jobs ensures the wizard's files, the manifest among them, exist before
		// they are read.
		Workbench.waitForJobs();
		String manifest = Workbench.read(project.getFile("META-INF/MANIFEST.MF"));
		// The fixture imports org.eclipse.ui.console, so the bundle is prepended to
		// Require-Bundle. The newline and single space make a manifest continuation line.
		Workbench.write(project, "META-INF/MANIFEST.MF", manifest.replace("Require-Bundle: ", "Require-Bundle: org.eclipse.ui.console,\n "));
		// The wizard's sample scenario is removed so that exactly the two below run: dr8 expects
		// "1 passed, 1 failed".
		project.getFile("scenarios/NewScenario.scn").delete(true, null);
		Workbench.write(project, "src/swtbotrun/ConsoleWorkflow.java", FIXTURE);
		// console.scn writes "hello" and then expects "goodbye", so it fails by design; only
		// passing.scn carries the tag "passing".
		Workbench.write(project, "scenarios/console.scn", "Console Workflow:\n# write \"hello\" to the console\n# verify the console says \"goodbye\"\n");
		Workbench.write(project, "scenarios/passing.scn", "Tags: passing\n\nConsole Workflow:\n# write \"hello\" to the console\n");
		// The fixture must compile before either launch.
		Workbench.build(project);
	}

	@AfterClass
	public static void delete() throws Exception {
		Workbench.delete(project);
		// Reverse order deletes children before their directories, since a non-empty directory
		// cannot be deleted.
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(work.toPath())) {
			files.sorted(java.util.Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
		}
	}

	// DR6/DR7: the SWTBot launch configuration, launched by PDE from its running-platform target (the
	// bootstrap, the platform's bundles and the project's plug-in), starts the application under test,
	// whose harness application runs the scenarios with the project's classes, and the Execution view
	// reports one pass and one failure
	@Test
	public void dr6dr7ScenariosRunInsideTheApplicationUnderTest() throws Exception {
		Map<String, String> launchStyle = new HashMap<String, String>();
		launchStyle.put("launch_style", "multiple-scenarios");
		File[] scenarios = { project.getFile("scenarios/console.scn").getLocation().toFile(), project.getFile("scenarios/passing.scn").getLocation().toFile() };
		ILaunchConfiguration config = new SWTBotLaunchConfigurationFactory().create(project, launchStyle, scenarios);
		// Behind the licence check, which gives the delegate its port: what HookExecutionListeners.launchExecution's
		// runnable starts, and PDE's launch of the configuration with the arguments the delegate gives it
		// (the harness application wrapping the chosen one), the workspace holding the saved (here empty) licence:
		// the delegate writes it once PDE has cleared the workspace, here it is written before, and the workspace kept
		ILaunchConfigurationWorkingCopy run = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType("org.eclipse.pde.ui.RuntimeWorkbench")
				.newInstance(null, "swtbotrun");
		// The factory's attributes are carried over onto a PDE runtime workbench configuration;
		// the lines that follow override some of them.
		run.setAttributes(config.getAttributes());
		// The harness application replaces the chosen one, which is passed on instead as
		// -testApplication below.
		run.setAttribute("application", "com.thoughtworks.twist.driver.swtbot.swtbotuitestapplication");
		// With clearws false, the licence written below survives the launch.
		run.setAttribute("clearws", false);
		File workspace = new File(work, "workspace-aut");
		run.setAttribute("location", workspace.getPath());
		workspace.mkdirs();
		FileUtils.writeFile("licensee=\nlicenseKey=\n", new File(workspace, "twist.license"));
		// An array so the callback can hand the launch back to this method.
		ILaunch[] launch = new ILaunch[1];
		try {
			DefaultEditorService editorService = new DefaultEditorService();
			for (TestListener listener : HookExecutionListeners.standardListeners(project))
				editorService.addTestListener(listener);
			// The port is known only inside this callback, so the program arguments are set and
			// the launch started here.
			editorService.start(port -> {
				try {
					// If the factory set no application, -testApplication gets an empty value.
					run.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, "-testApplication " + config.getAttribute("application", "")
							+ " -twistClasspath " + classpathFile() + " -twistPort " + port);
					launch[0] = run.launch(ILaunchManager.RUN_MODE, null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}, new HybridPlaybackAcknowledgement(project.getFile("twist-conf/twist-exclude-classes.properties").getLocation().toFile(),
					ShutdownStrategy.SYSTEM_EXIT, new CompositeScenarioCollection(scenarios)));
			// 180000 ms is 3 minutes for the application under test to run both scenarios and
			// exit.
			assertTrue("the application under test did not exit", Workbench.waitUntil(180000, () -> launch[0].isTerminated()));
			// Gives UI events queued by the run time to reach the Execution view before its labels
			// are read.
			Workbench.spin(500);
			List<String> counts = new ArrayList<String>();
			Control view = ((WorkbenchPartReference) Workbench.page().findViewReference(ScenarioExecutionView.VIEW_ID)).getPane().getControl();
			// Empty labels are skipped. The rest are expected in widget order: runs "2/2", errors
			// "0", failures "1".
			for (CLabel label : Workbench.find((Composite) view, CLabel.class))
				if (label.getText() != null && label.getText().length() > 0)
					counts.add(label.getText());
			assertEquals("runs, errors, failures", Arrays.asList("2/2", "0", "1"), counts);
		} finally {
			config.delete();
		}
	}

	// DR8: the command-line application runs the scenarios inside the application under test, writes
	// the HTML and JUnit XML reports and exits non-zero on the failure, 0 when all that it runs pass
	@Test
	public void dr8TheCommandLineRunWritesReportsAndExitsWithTheResult() throws Exception {
		File reports = new File(work, "reports");
		// The empty -tags value selects every scenario, so the designed failure runs and the exit
		// code is 1.
		assertEquals(1, run("com.thoughtworks.twist.driver.swtbot.swtbotcommandlineapplication", "-reportsDir", reports.getPath(),
				"-scenariosDir", path("scenarios"), "-confDir", path("twist-conf"), "-tags", ""));
		String console = FileUtils.readText(new File(reports, "xml/TEST-console.xml"));
		assertTrue(console, console.contains("<failure") && console.contains("goodbye"));
		String index = FileUtils.readText(new File(reports, "html/index.html"));
		assertTrue(index, index.contains("1 passed, 1 failed"));
		String report = FileUtils.readText(new File(reports, "html/console.html"));
		assertTrue(report, report.contains("The console said: hello"));

		// A separate reports directory and the tag "passing" select only passing.scn, so the exit
		// code is 0.
		assertEquals(0, run("com.thoughtworks.twist.driver.swtbot.swtbotcommandlineapplication", "-reportsDir", new File(work, "passing").getPath(),
				"-scenariosDir", path("scenarios"), "-confDir", path("twist-conf"), "-tags", "passing"));
	}

	private static String path(String folder) {
		return project.getFolder(folder).getLocation().toOSString();
	}

	/**
	 * Runs this runtime as the application under test, with the given application wrapping the IDE
	 * workbench and the project's class path; gives the exit code.
	 */
	private static int run(String application, String... args) throws Exception {
		File install = new File(Platform.getInstallLocation().getURL().getFile());
		// nanoTime gives each run a fresh configuration area; the workspace below is named the
		// same way.
		File configuration = new File(work, "configuration-" + System.nanoTime());
		configuration.mkdirs();
		// This runtime without the tests fragment, whose requirements would widen what the core bundle sees
		String config = FileUtils.readText(new File(Platform.getConfigurationLocation().getURL().getFile(), "config.ini"));
		// Example: "a,reference:file:<tests fragment>,b" becomes "a,b"; the comma before the entry
		// is removed with it.
		FileUtils.writeFile(config.replaceAll(",?reference:file:com\\.thoughtworks\\.twist\\.core\\.tests[^,\n]*", ""), new File(configuration, "config.ini"));
		// Takes the first matching launcher jar; if there is none, indexing [0] throws.
		File launcher = new File(install, "plugins").listFiles((dir, name) -> name.startsWith("org.eclipse.equinox.launcher-"))[0];
		// java.home makes the child process run on this test's JRE.
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar", launcher.getPath(),
				"-install", install.getPath(), "-configuration", configuration.getPath(), "-data", new File(work, "workspace-" + System.nanoTime()).getPath(),
				"-consoleLog", "-application", application, "-testApplication", "org.eclipse.ui.ide.workbench", "-twistClasspath", classpathFile().getPath()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).inheritIO().start();
		assertTrue("the application under test did not exit", Workbench.waitUntil(180000, () -> !process.isAlive()));
		// waitUntil has already seen the process exit, so waitFor gets only 1 s; -1 stands for
		// "not ended".
		return process.waitFor(1, TimeUnit.SECONDS) ? process.exitValue() : -1;
	}

	/** The project's class path in a file, as the launch delegate writes it. */
	private static File classpathFile() throws Exception {
		// Rewritten at the same path on every call. Each entry is followed by the path separator,
		// the last one included.
		File classpath = new File(work, "classpath.txt");
		StringBuilder entries = new StringBuilder();
		for (IPath entry : new ClasspathCreator(JavaCore.create(project)).getClassPath())
			entries.append(entry).append(File.pathSeparator);
		FileUtils.writeFile(entries.toString(), classpath);
		return classpath;
	}

	/** Presses the button; a radio button takes the selection from the others of its group. */
	private static boolean click(Composite parent, String text) {
		for (Button button : Workbench.find(parent, Button.class))
			if (button.getText().equals(text)) {
				for (Button other : Workbench.find(button.getParent(), Button.class))
					if ((other.getStyle() & SWT.RADIO) != 0)
						other.setSelection(false);
				button.setSelection(true);
				button.notifyListeners(SWT.Selection, null);
				return true;
			}
		return false;
	}
}
