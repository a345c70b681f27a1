package com.thoughtworks.twist.eclipse.ui.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.execution.CompositeScenarioCollection;
import com.thoughtworks.twist.core.execution.DefaultMutex;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.eclipse.core.projectsetup.JavaLaunchConfigurationFactory;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;
import com.thoughtworks.twist.eclipse.execution.ITwistLaunchConfigConstants;
import com.thoughtworks.twist.eclipse.ui.views.ScenarioView;
import com.thoughtworks.twist.eclipse.ui.views.actions.ExecuteAllScenariosFromScenariosViewAction;
import com.thoughtworks.twist.eclipse.ui.views.actions.ExecuteSelectedScenariosFromScenariosViewAction;
import com.thoughtworks.twist.eclipse.ui.views.actions.ExecuteSelectedScenariosFromSmartFoldersViewAction;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFiltersView;
import com.thoughtworks.twist.messaging.event.ShutdownStrategy;
import com.thoughtworks.twist.messaging.event.hybrid.HybridPlaybackAcknowledgement;
import com.thoughtworks.twist.messaging.service.editor.DefaultEditorService;
import com.thoughtworks.twist.tests.Workbench;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchShortcutExtension;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs started from the editor, Run As and the launch configuration type. Where a run would pass
 * the licence check, the test begins behind it: the launches that SingletonLauncher would make are
 * recorded, and a run is started as the gated runnable of HookExecutionListeners starts it.
 */
public class ScenarioRunTest {
	private IProject project;
	/**
	 * The recording launcher may run on another thread than the one polling with waitUntil.
	 */
	private final List<String> launches = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The real launcher, put back after each test.
	 */
	private Object launcher;

	@Before
	public void recordLaunches() throws Exception {
		project = Workbench.twistProject("runs");
		Field instance = SingletonLauncher.class.getDeclaredField("instance");
		instance.setAccessible(true);
		launcher = instance.get(null);
		// Every launch now only records "mode style files", e.g. "debug active-editor login.scn".
		instance.set(null, SingletonLauncher.getTestInstance((project, files, mode, config) -> {
			String launch = mode + " " + config.get("launch_style");
			for (File file : files)
				launch += " " + file.getName();
			launches.add(launch);
		}, new DefaultMutex()));
	}

	@After
	public void restore() throws Exception {
		Field instance = SingletonLauncher.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Restores the real launcher so later tests and the workbench launch normally.
		instance.set(null, launcher);
		Workbench.delete(project);
	}

	// X1: the editor's Execute command runs the open scenario in debug mode
	@Test
	public void executeRunsTheOpenScenario() throws Exception {
		Workbench.open(Workbench.write(project, "scenarios/login.scn", "Login Workflow:\n# press login\n"));
		Workbench.page().getWorkbenchWindow().getService(IHandlerService.class).executeCommand("com.thoughtworks.twist.eclipse.ui.ExecuteScenario", null);
		// Launches start asynchronously after the command returns.
		assertTrue(Workbench.waitUntil(10000, () -> !launches.isEmpty()));
		assertEquals(Arrays.asList("debug active-editor login.scn"), launches);
	}

	// X2: Run As > Scenario on the selected files
	@Test
	public void runAsRunsTheSelectedScenarios() throws Exception {
		IFile b = Workbench.write(project, "scenarios/b.scn", "W:\n# b\n"), a = Workbench.write(project, "scenarios/a.scn", "W:\n# a\n");
		for (LaunchShortcutExtension shortcut : DebugUIPlugin.getDefault().getLaunchConfigurationManager().getLaunchShortcuts())
			if (shortcut.getId().equals("com.thoughtworks.twist.eclipse.ui.execution.ScenarioLaunchShortcut"))
				shortcut.launch(new StructuredSelection(new Object[] { b, a }), "run");
		assertTrue(Workbench.waitUntil(10000, () -> !launches.isEmpty()));
		// Selected b then a, yet launched a before b: not in selection order.
		assertEquals(Arrays.asList("run multiple-scenarios a.scn b.scn"), launches);
	}

	/** Runs the view's contributed action (plugin.xml viewActions) on the selection. */
	private void runViewAction(String viewId, String actionId, Object... selection) throws Exception {
		// Only a view this method opened is hidden again afterwards.
		boolean open = Workbench.page().findView(viewId) != null;
		IViewPart view = Workbench.page().showView(viewId);
		// Lets the view contribute its actions before they are looked up.
		Workbench.spin(300);
		IAction action = ((ActionContributionItem) view.getViewSite().getActionBars().getMenuManager().find(actionId)).getAction();
		((ISelectionChangedListener) action).selectionChanged(new SelectionChangedEvent(view.getSite().getSelectionProvider(),
				new StructuredSelection(selection)));
		action.run();
		if (!open)
			Workbench.page().hideView(view);
	}

	// X4: the Scenarios view runs the selected scenarios, or all scenarios of their project
	@Test
	public void theScenariosViewRunsTheSelectedOrAllScenarios() throws Exception {
		IFile a = Workbench.write(project, "scenarios/a.scn", "W:\n# a\n");
		Workbench.write(project, "scenarios/b.scn", "W:\n# b\n");
		runViewAction(ScenarioView.VIEW_ID, ExecuteSelectedScenariosFromScenariosViewAction.class.getName(), a);
		assertTrue(Workbench.waitUntil(10000, () -> launches.size() == 1));
		// "All" with a.scn selected runs every scenario of its project, a.scn and b.scn.
		runViewAction(ScenarioView.VIEW_ID, ExecuteAllScenariosFromScenariosViewAction.class.getName(), a);
		assertTrue(Workbench.waitUntil(10000, () -> launches.size() == 2));
		assertEquals(Arrays.asList("debug multiple-scenarios a.scn", "debug multiple-scenarios a.scn b.scn"), launches);
	}

	// X5: the Smart Folders view runs the selected scenario, or all scenarios in view for a project
	@Test
	public void theSmartFoldersViewRunsTheSelectionOrAllInView() throws Exception {
		IFile a = Workbench.write(project, "scenarios/a.scn", "W:\n# a\n");
		Workbench.write(project, "scenarios/b.scn", "W:\n# b\n");
		String view = SavedFiltersView.class.getName(), action = ExecuteSelectedScenariosFromSmartFoldersViewAction.class.getName();
		runViewAction(view, action, a);
		assertTrue(Workbench.waitUntil(10000, () -> launches.size() == 1));
		// A project selected in Smart Folders runs all its scenarios in view.
		runViewAction(view, action, project);
		assertTrue(Workbench.waitUntil(10000, () -> launches.size() == 2));
		assertEquals(Arrays.asList("debug multiple-scenarios a.scn", "debug multiple-scenarios a.scn b.scn"), launches);
	}

	// X3: the launch configuration type runs the scenarios in a JVM of their own and sends the events back
	@Test
	public void theLaunchConfigurationRunsTheScenariosInAJvmOfItsOwn() throws Exception {
		Workbench.write(project, "src/LoginWorkflow.java", "public class LoginWorkflow {\n\tpublic void pressLogin() {}\n"
				+ "\tpublic void verifyGreeting() { throw new AssertionError(\"no greeting\"); }\n}\n");
		IFile login = Workbench.write(project, "scenarios/login.scn", "Login Workflow:\n# press login\n# verify greeting\n");
		Workbench.build(project);
		File[] files = { login.getLocation().toFile() };
		final ILaunchConfiguration configuration = new JavaLaunchConfigurationFactory().create(project,
				Collections.singletonMap("launch_style", "multiple-scenarios"), files);
		assertEquals("com.thoughtworks.twist.eclipse.ui.launch.scenarioLaunchConfigurationType", configuration.getType().getIdentifier());

		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		DefaultEditorService service = new DefaultEditorService();
		// The proxy records the name of every listener call, in order.
		service.addTestListener((TestListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { TestListener.class },
				(proxy, method, args) -> events.add(method.getName())));
		final String properties = project.getFile("src/twist.properties").getLocation().toOSString();
		// What the gated runnable does: the service starts and hands its port to the launch, which
		// passes it, with twist.properties, to the runner as getProgramArguments does.
		service.start(port -> {
			try {
				new NewScenarioLaunchConfigurationDelegate() {
					@Override
					public String getProgramArguments(ILaunchConfiguration c) {
						// The port comes first, then the twist.properties path, quoted so a path
						// with spaces stays one argument.
						return port + " \"" + properties + "\"";
					}
				}.launch(configuration, "run", new Launch(configuration, "run", null), new NullProgressMonitor());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, new HybridPlaybackAcknowledgement(project.getFile("twist-conf/twist-exclude-classes.properties").getLocation().toFile(),
				ShutdownStrategy.SYSTEM_EXIT, new CompositeScenarioCollection(files)));
		// Sixty seconds, since a separate JVM has to start and run.
		assertTrue(events.toString(), Workbench.waitUntil(60000, () -> events.contains("executionEnd")));
		// verifyGreeting throws, so the second line fails and the scenario is aborted before its
		// lineEnd.
		assertEquals(Arrays.asList("executionStart", "scenarioStart", "lineStart", "pass", "lineEnd", "lineStart", "verificationFailed",
				"abortScenario", "lineEnd", "scenarioEnd", "executionEnd"), events);
		// Keeps the configuration from being left behind in the workspace.
		configuration.delete();
	}

	// X13: as SingletonLauncher's executor asks it, each driver's launch configuration factory writes
	// the launch attributes that the run reads
	@Test
	public void eachDriversLaunchFactoryWritesTheSharedLaunchAttributes() throws Exception {
		IFile scenario = Workbench.write(project, "scenarios/a.scn", "W:\n# a\n");
		String settings = Workbench.read(project.getFile(TwistProjectProperties.TWIST_SETTINGS));
		for (String name : Arrays.asList("Frankenstein", "SWTBot")) {
			// The driver's name as the first line of the settings selects that driver. The
			// settings are rewritten on each pass.
			Workbench.write(project, TwistProjectProperties.TWIST_SETTINGS, name + ":\n" + settings);
			ILaunchConfiguration configuration = TwistProjectProperties.forProject(project).driver().getConfiguration(project,
					Collections.singletonMap(ITwistLaunchConfigConstants.LAUNCH_CONFIG_STYLE, "multiple-scenarios"),
					new File[] { scenario.getLocation().toFile() });
			// The factory stores canonical paths, so the expected path is canonical too.
			assertEquals(name, Arrays.asList(scenario.getLocation().toFile().getCanonicalPath()),
					configuration.getAttribute(ITwistLaunchConfigConstants.SCENARIO_FILES, Collections.<String> emptyList()));
			assertEquals(name, "multiple-scenarios", configuration.getAttribute(ITwistLaunchConfigConstants.LAUNCH_CONFIG_PARAMS,
					Collections.<String, String> emptyMap()).get(ITwistLaunchConfigConstants.LAUNCH_CONFIG_STYLE));
			assertEquals(name, project.getName(), configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""));
			configuration.delete();
		}
	}
}
