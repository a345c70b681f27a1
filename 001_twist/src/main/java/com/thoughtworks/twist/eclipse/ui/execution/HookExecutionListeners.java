/*
 * Turns an Eclipse launch configuration into a running Twist session and returns the port that
 * session reports. getPort reads the launch style from the "launch_config" map and takes one of
 * three paths: a sorted batch of scenario files, the scenario in the active editor, or a recording
 * session on that editor. Each path builds an ordered list of listeners and registers them on a
 * fresh DefaultEditorService inside TwistLicenseSupport.executeIfLicenseValid. It then starts the
 * service with an acknowledgement and blocks on a Launcher latch until the service calls launch
 * with a port. The active scenario editor is captured once, at construction, and shared by the
 * editor and recording paths.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.ProjectDetails;
import com.thoughtworks.twist.core.ProjectDetailsUtil;
import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.core.TwistProperties;
import com.thoughtworks.twist.core.execution.CompositeScenarioCollection;
import com.thoughtworks.twist.core.execution.DataTableBasedScenarioCollection;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.ScenarioCollection;
import com.thoughtworks.twist.core.execution.ScenarioCollectionFactory;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.execution.TwistLauncher;
import com.thoughtworks.twist.core.execution.report.ReportOutputListener;
import com.thoughtworks.twist.core.execution.report.ReportUtils;
import com.thoughtworks.twist.core.execution.report.TestResults;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.WorkflowTitle;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.editor.inlinereport.TableDrivenScenarioRowPaintingListener;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverFacade;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.eclipse.ui.license.TwistLicenseSupport;
import com.thoughtworks.twist.eclipse.ui.recorder.LaunchCleanupListener;
import com.thoughtworks.twist.eclipse.ui.recorder.RecorderModel;
import com.thoughtworks.twist.eclipse.ui.recorder.RecorderSessionController;
import com.thoughtworks.twist.eclipse.ui.recorder.RecorderSessionModel;
import com.thoughtworks.twist.eclipse.ui.recorder.RecorderSessionView;
import com.thoughtworks.twist.eclipse.ui.recorder.SourceViewUpdater;
import com.thoughtworks.twist.eclipse.ui.views.ScenarioExecutionView;
import com.thoughtworks.twist.eclipse.ui.views.ScenarioView;
import com.thoughtworks.twist.eclipse.ui.views.execution.UIThreadTestListenerNotifier;
import com.thoughtworks.twist.eclipse.ui.views.stacktrace.StackTraceView;
import com.thoughtworks.twist.eclipse.utils.TwistPropertiesFacade;
import com.thoughtworks.twist.messaging.Acknowledgment;
import com.thoughtworks.twist.messaging.event.RecordScenarioAcknowledgement;
import com.thoughtworks.twist.messaging.event.ShutdownStrategy;
import com.thoughtworks.twist.messaging.event.hybrid.HybridPlaybackAcknowledgement;
import com.thoughtworks.twist.messaging.service.editor.DefaultEditorService;
import com.thoughtworks.twist.recorder.RecordingListener;
import com.thoughtworks.twist.recorder.core.RecordedItem;
import com.thoughtworks.twist.recorder.core.RecordedItemCollection;
import com.thoughtworks.twist.recorder.core.ScriptLineModificationStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class HookExecutionListeners {
	private final ILaunchConfiguration configuration;
	/**
	 * Taken from Resources.getActiveScenarioEditor() when this object is built, so later editor
	 * switches are not seen. The record-scenario path requires it to be non-null, because it calls
	 * the editor directly.
	 */
	ScenarioEditor scenarioEditor;
	private final boolean proceedWithExecution = true;
	
	public HookExecutionListeners(ILaunchConfiguration configuration) {
		this.configuration = configuration;
		scenarioEditor = (ScenarioEditor) Resources.getActiveScenarioEditor();
	}
	
	private static File createReportingFolder(IProject project) {
		final File reportFolderFile = new TwistPropertiesFacade(project).htmlReportFolder();
		// The report goes in a child of the configured HTML report folder, named from the current
		// time.
		return new File(reportFolderFile, timestampFolder());
	}

	private static String timestampFolder() {
		// The pattern has one-second resolution and no colons, so two runs started in the same
		// second resolve to the same folder name.
		return new SimpleDateFormat("yyyy-MM-dd,HH-mm-ss").format(new Date());
	}

	/**
	 * Order matters to callers that append more: standard view listeners come first, then the
	 * console listener, then the HTML report listener when it is enabled.
	 */
	private List<TestListener> commonExecutionListeners(final IProject project) {
		List<TestListener> listeners = standardListeners(project);
		listeners.add(EclipseConsoleOutputListener.getInstance());
		maybeAddHTMLReportListener(project, listeners);
		return listeners;
	}

	/**
	 * Runs only the first configured file, and needs at least one file entry or files[0] fails.
	 * The editor's selected data table rows help decide which collection the factory builds.
	 */
	private int executeActiveEditor(final ILaunchConfiguration configuration) throws CoreException {
		final IProject project = project(configuration);
		final File[] files = files(configuration);
		File scenarioFile = files[0];
		final ScenarioCollection scenarioCollection = executeEditor(scenarioFile);

		List<TestListener> listeners = addListeners(project, scenarioEditor, scenarioCollection);
		return launchExecution(listeners, project, scenarioCollection);
	}
	
	/**
	 * Protected so a subclass can supply a different collection. The factory receives the editor's
	 * selected data table rows together with the file.
	 */
	protected ScenarioCollection executeEditor(File scenarioFile) {
		return ScenarioCollectionFactory.scenarioCollectionFor(scenarioEditor.getSelectedDataTableRows(), scenarioFile);
	}

	/**
	 * After the common set, this adds the editor's inline report listener wrapped to run on the UI
	 * thread, then the SingletonLauncher. The table-driven listeners go last and are added only
	 * for a data-table collection.
	 */
	private List<TestListener> addListeners(IProject project, ScenarioEditor scenarioEditor, ScenarioCollection scenarioCollection) {
		List<TestListener> listeners = commonExecutionListeners(project);
		if (scenarioEditor != null) {
			listeners.add(UIThreadTestListenerNotifier.decorate(scenarioEditor.inlineReportListener()));
		}
		listeners.add(SingletonLauncher.getInstance());
		if (scenarioCollection instanceof DataTableBasedScenarioCollection) {
			listeners.addAll(tableDrivenScenarioSpecificListeners(scenarioEditor));
		}
		return listeners;
	}

	/**
	 * Sorting the files alphabetically makes the composite collection run them in name order. Only
	 * the common listeners are attached, with no editor-specific ones.
	 */
	private int executeMultiple(final ILaunchConfiguration configuration) throws CoreException {
		final IProject project = project(configuration);
		final File[] files = sort(files(configuration));
		return launchExecution(commonExecutionListeners(project), project, new CompositeScenarioCollection(files));
	}
	
	/**
	 * Public and static so other launch code can reuse it. The row-painting listener is wrapped by
	 * UIThreadTestListenerNotifier, while the table-driven execution listener is added unwrapped.
	 */
	public static List<TestListener> tableDrivenScenarioSpecificListeners(ScenarioEditor scenarioEditor) {
		List<TestListener> listeners = new ArrayList<TestListener>();
		listeners.add(TableDrivenScenarioExecutionListener.getInstance(scenarioEditor));
		listeners.add(UIThreadTestListenerNotifier.decorate(new TableDrivenScenarioRowPaintingListener(scenarioEditor)));
		return listeners;
	}

	@SuppressWarnings("unchecked")
	private File[] files(final ILaunchConfiguration configuration) throws CoreException {
		// When the attribute is absent, the default list yields exactly one File. Each entry,
		// whatever its type, becomes a File through toString.
		final List fileNames = configuration.getAttribute("scenario_files_to_launch", Arrays.asList(""));
		final ArrayList<File> files = new ArrayList<File>();
		for (Object fileName : fileNames) {
			files.add(new File(fileName.toString()));
		}
		return files.toArray(new File[] {});
	}

	private File getClassExclusionFile(IProject project) {
		// Resolved to an absolute filesystem path under twist-conf. It is sent in both the
		// playback and the recording acknowledgements.
		return project.getFile("twist-conf/twist-exclude-classes.properties").getLocation().toFile();
	}

	/**
	 * Despite the name, this starts the whole run and blocks until the service reports its port. A
	 * missing or unknown launch_style raises IllegalArgumentException, and a CoreException from
	 * reading the configuration is rethrown unchecked.
	 */
	public int getPort() {
		try {
			Map<String, String> launchConfig = configuration.getAttribute("launch_config", new HashMap());
			String launchStyle = launchConfig.get("launch_style");
			if ("multiple-scenarios".equals(launchStyle)) {
				return executeMultiple(configuration);
			} else if ("active-editor".equals(launchStyle)) {
				return executeActiveEditor(configuration);
			} else if ("record-scenario".equals(launchStyle)) {
				return recordScenario(configuration);
			} else {
				throw new IllegalArgumentException("Could not understand the configuration");
			}
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads the driver bean id, driver field name, line number and record mode from launch_config.
	 * RECORD_LINE_NUMBER must parse as an integer, or new Integer throws NumberFormatException.
	 */
	private int recordScenario(final ILaunchConfiguration configuration) throws CoreException {
		Map<String, String> launchConfig = configuration.getAttribute("launch_config", new HashMap());
		String beanId = launchConfig.get("DRIVER_BEAN_ID");
		IProject project = project(configuration);
		File scenarioFile = files(configuration)[0];
		final String driverFieldName = launchConfig.get("DRIVER_FIELD_NAME");
		Language language = TwistCorePlugin.getDefault().languageFor(project);
		int lineNumber = new Integer(launchConfig.get("RECORD_LINE_NUMBER"));
		String recordMode = launchConfig.get("RECORD_MODE");
		RecordScenarioAcknowledgement acknowledgement = new RecordScenarioAcknowledgement(scenarioFile, beanId, getClassExclusionFile(project),
				scenarioEditor.getCurrentLookup(), lineNumber, recordMode);
		// The recording session's test listeners include LaunchCleanupListener and the execution
		// view listener. Unlike playback, they include no HTML report, Scenarios view or Stack
		// Trace listeners.
		final List<TestListener> testListeners = Arrays.asList(
				new LaunchCleanupListener(),
				EclipseConsoleOutputListener.getInstance(), SingletonLauncher.getInstance(), 
				UIThreadTestListenerNotifier.decorate(scenarioEditor.inlineReportListener()),
				UIThreadTestListenerNotifier.decorate(ScenarioExecutionView.getExecutionViewListener(project, true)));
		// The console listener and the editor's inline report listener serve as both test
		// listeners and recording listeners. SourceViewUpdater is given the workbench display.
		final List<RecordingListener> recordingListeners = Arrays.<RecordingListener>asList(
				EclipseConsoleOutputListener.getInstance(), 
				new PresentationRecordingListener(scenarioEditor.getTextViewer()),
				scenarioEditor.inlineReportListener(), 
				new SourceViewUpdater(PlatformUI.getWorkbench().getDisplay(), driverFieldName, language));
		final DefaultEditorService editorService = new DefaultEditorService();
		TwistWorkspace workspace = PluginRegistry.getWorkspace();
		Scenarios scenarios = new Scenarios(workspace.runtimeLanguageFor(project), workspace.getAllScenariosIn(project));
		// The model gets the fixtures ordered for the editor's current scenario. The callback
		// looks up a line's workflow title in the editor's scenario each time it is called, not
		// once when the model is built.
		RecorderModel recorderModel = new RecorderSessionModel(project, editorService, sourceModifierFactory(launchConfig, project), 
				scenarios.getOrderedFixturesListFor(scenarioEditor.getScenario()), lineNumber, recordMode, new RecorderSessionModel.WorkflowTitleForListItem() {
					public WorkflowTitle getWorkFlowsForLine(int lineNumber) {
						return scenarioEditor.getScenario().getCurrentWorkFlowTitle(lineNumber);
					}
				
		});
		// The project's driver is looked up inside render, each time branding is drawn, rather
		// than when the action is created.
		RecorderSessionView.RenderBrandingAction createBrandingAction = new RecorderSessionView.RenderBrandingAction() {
			public void render(Composite parent) {
				final TwistDriverFacade driver = TwistProjectProperties.forProject(project).driver();
				driver.getDriverComposite().createBranding(parent);
			}
		};
		RecorderSessionView recorderSessionView = new RecorderSessionView(createBrandingAction);
		// The view fills two of the controller's constructor roles, and the controller itself is
		// not kept in a variable.
		new RecorderSessionController(recorderModel, recorderSessionView, recorderSessionView);
		return record(new Launcher(), acknowledgement, editorService, testListeners, recordingListeners);
	}

	private RecordingSourceModifierFactory sourceModifierFactory(Map<String, String> launchConfig, IProject project) {
		return new DefaultSourceModifierFactory(launchConfig.get("DRIVER_FIELD_NAME"), launchConfig.get("DRIVER_CLASS_NAME"), project, TwistCorePlugin.getDefault().languageFor(project));
	}

	
	/**
	 * Blocks the calling thread until the started service hands a port to this run's own Launcher,
	 * then returns that port.
	 */
	private int launchExecution(final List<TestListener> listeners, final IProject iProject, final ScenarioCollection scenarios) {
		final Launcher launcher = new Launcher();
		TwistLicenseSupport.executeIfLicenseValid(new Runnable() {
			public void run() {
				final DefaultEditorService editorService = new DefaultEditorService();
				for (TestListener testListener : listeners) {
					editorService.addTestListener(testListener);
				}
				// One delegate is registered in both roles, after the caller's listeners. Being a
				// test listener lets it see scenarioStart and lineStart before it is asked to show
				// a hybrid dialog.
				final HybridExecutionDelegate executionListener = new HybridExecutionDelegate(editorService, scenarioEditor);
				editorService.addTestListener(executionListener);
				editorService.addHybridExecutionListener(executionListener);
				editorService.start(launcher, new HybridPlaybackAcknowledgement(getClassExclusionFile(iProject), ShutdownStrategy.SYSTEM_EXIT, scenarios));
			}
		});
		// The latch orders the write of port in launch before this read, so the value set there is
		// visible here.
		launcher.await();
		return launcher.port;
	}

	private File[] sort(final File... files) {
		return FileUtils.sortAlpabetically(files);
	}

	/**
	 * A report listener is added only when project properties exist and ask for a local report.
	 * Report templates are copied into a new timestamped folder first. TestResults is sized by the
	 * project's total scenario count, not by the number of scenarios in this run.
	 */
	private void maybeAddHTMLReportListener(IProject project, List<TestListener> listeners) {
		TwistProperties properties = new TwistPropertiesFacade(project).getProperties();
		if (properties != null && properties.shouldGenerateLocalReport()) {
			TwistWorkspace workspace = TwistCorePlugin.getDefault().getTwistWorkspace();
			File outputDir = createReportingFolder(project);
			File reportTemplatesDir = getReportsDirectory(project);
			new ReportUtils().copyReportTemplates(reportTemplatesDir, outputDir);
			TestResults testResults = new TestResults(workspace.scenarioCount(project));
			ProjectDetails details = getDetails(project);
			listeners.add(new ReportOutputListener(outputDir, new EclipseConsole(), testResults, details));
		}
	}

	private ProjectDetails getDetails(IProject project) {
		IPath twistConfPath = project.getFolder("twist-conf").getRawLocation();
		ProjectDetails details = ProjectDetailsUtil.getProjectDetails(project.getName(), twistConfPath.toFile());
		return details;
	}
	
	private File getReportsDirectory(IProject project) {
		IFolder projectReportTemplatesDir = project.getFolder("report-templates");
		// Appending the folder's project-relative path to the project's location gives an absolute
		// filesystem path. This works whether or not the folder exists.
		IPath fullPath = project.getLocation().append(projectReportTemplatesDir.getProjectRelativePath());
		return fullPath.toFile();
	}

	public IProject project(final ILaunchConfiguration configuration) throws CoreException {
		// The project is named by the Java project-name attribute. getProject returns a handle
		// whether or not such a project exists.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""));
	}

	/**
	 * Follows the same pattern as launchExecution, but also registers the recording listeners. It
	 * starts the service with whatever acknowledgement the caller supplies.
	 */
	private int record(final Launcher launcher, final Acknowledgment acknowledgement, 
			final DefaultEditorService editorService, final List<TestListener> testListeners, final List<RecordingListener> recordingListeners) {
		TwistLicenseSupport.executeIfLicenseValid(new Runnable() {
			public void run() {
				for (TestListener listener : testListeners) {
					editorService.addTestListener(listener);
				}
				for (RecordingListener recordingListener : recordingListeners) {
					editorService.addRecordingListener(recordingListener);
				}
				editorService.start(launcher, acknowledgement);
			}
		});
		launcher.await();
		return launcher.port;
	}

	public static List<TestListener> standardListeners(final IProject project) {
		List<TestListener> listeners = new ArrayList<TestListener>();
		TestListener execlistener = ScenarioExecutionView.getExecutionViewListener(project, true);
		// The execution view may not give a listener, in which case it is left out.
		if (execlistener != null) {
			listeners.add(execlistener);
		}
		// The Scenarios view's panel comes before the Stack Trace view, whose executionEnd opens
		// the first error in that panel.
		listeners.add(ScenarioView.getExecutionViewListener(project));
		listeners.add(StackTraceView.getInstance());
		return listeners;
	}

	/**
	 * Hands the port from the editor service to the thread waiting in getPort. launch stores the
	 * port and releases the one-count latch, and await blocks until that happens. An interrupt
	 * during await becomes a RuntimeException.
	 */
	private class Launcher implements TwistLauncher {
		private final CountDownLatch latch = new CountDownLatch(1);
		private int port;

		Launcher() {
		}

		private void await() {
			try {
				latch.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}

		public void launch(int port) {
			this.port = port;
			latch.countDown();
		}
	}
	
	/**
	 * Only recordingCompleted does anything: it refreshes the text viewer's presentation
	 * synchronously on the default display. Every other callback is empty.
	 */
	final static class PresentationRecordingListener implements RecordingListener {

		/**
		 * Transient, so it is left out if the listener is serialized.
		 */
		final transient Presentation presentation;
		private static final long serialVersionUID = -4057373050224391336L;

		PresentationRecordingListener(Presentation refreshPresentation) {
			this.presentation = refreshPresentation;
		}

		public void record(RecordedItem toRecord) {
		}

		public void record(RecordedItemCollection toRecord) {
		}

		public void recordingCompleted() {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					presentation.refreshPresentation();
				}
			});
		}

		public void recordingStarted(ScriptLineModificationStrategy scriptLineModificationStrategy, ListItem listItem, int currentLineNumber) {
		}

		public void abortRecording() {
		}

		public void errorInRecording(ErrorInfo errorInfo) {			
		}
	}
}
