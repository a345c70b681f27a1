/*
 * Bundle activator that keeps a static plugin instance and lazily creates the services the rest of
 * the plugin shares: color, font and image registries, scenario templates, dialog settings and a
 * TwistWorkspace model of all workspace projects. start records the instance and runs startup
 * extensions, while the heavier setup in initializePlugin runs once, on the first getDefault call.
 * Per-project queries delegate either to that TwistWorkspace or to a new TwistLanguageRegistry.
 * Static helpers build IStatus objects tagged with the bundle's symbolic name for logging and
 * error dialogs. stop removes workspace listeners and disposes the image and font registries.
 */
package com.thoughtworks.twist.eclipse.core;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.refactoring.RephrasedSentence;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.eclipse.core.binding.EclipseElementResolver;
import com.thoughtworks.twist.eclipse.core.code.generation.SourceModifierFactory;
import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;
import com.thoughtworks.twist.eclipse.core.project.MarkerCreationScenarioModelListener;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;
import com.thoughtworks.twist.eclipse.ui.TwistExtensionPointReader;
import com.thoughtworks.twist.eclipse.ui.views.execution.SuiteExecutionResult;
import com.thoughtworks.twist.language.core.LanguageValidationModel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISaveableFilter;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

public class TwistCorePlugin extends AbstractUIPlugin implements IStartup {
	public static final String TWIST_CORE_PLUGIN_ID = "com.thoughtworks.twist.core";
	public static final String LIB_PATH = "lib";
	public static final String SRC_PATH = "src";

	/**
	 * Maximum number of suite results kept in executionHistory; see saveSuiteResult for how the
	 * oldest is dropped.
	 */
	private static final int EXECUTION_HISTORY_THRESHOLD = 10;

	/**
	 * Set by the first constructor call and again unconditionally in start; cleared in stop, after
	 * which getDefault returns null.
	 */
	private static TwistCorePlugin instance;
	private AbstractImageRegistry imageRegistry;
	private TwistWorkspace twistWorkspace;
	/**
	 * Holds whatever setNewRenameName last stored, for getNewRenameName to return; null until set.
	 */
	private String newName = null;
	private TwistFontRegistry fontRegistry;
	private RephrasedSentence parameters;
	private TwistColorRegistry colorRegistry;
	private TemplateStore templateStore;
	private ContributionContextTypeRegistry contextTypeRegistry;
	private List<ScenarioExecutionHistory> executionHistory;

	/**
	 * Guards initializePlugin so its setup runs at most once per plugin object.
	 */
	private boolean initialized;

	/**
	 * Only the first instance constructed is recorded here; start later overwrites the field with
	 * the started instance regardless.
	 */
	public TwistCorePlugin() {
		if (instance == null)
			instance = this;
	}

	/**
	 * Listeners are removed before the singleton is cleared. twistWorkspace is only set by
	 * initializePlugin, so there are listeners to remove only if getDefault() was called during
	 * the bundle's lifetime.
	 */
	public void stop(BundleContext context) throws Exception {
		if (twistWorkspace != null)
			twistWorkspace.unregisterListeners();
		instance = null;
		// The image and font registries exist only if their getters were called, so each dispose
		// step checks for null first; super.stop runs last, after this plugin's own cleanup.
		disposeImageRegistry();
		disposeTwistFontRegistry();
		super.stop(context);
	}

	private void disposeTwistFontRegistry() {
		if (fontRegistry != null)
			fontRegistry.dispose();
	}

	private void disposeImageRegistry() {
		if (imageRegistry != null)
			imageRegistry.dispose();
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Records this instance even if the constructor left an earlier one in place.
		instance = this;

		TwistExtensionPointReader.initStartupExtensions();
	}

	/**
	 * The flag is set before initProject runs, so a getDefault call made while initialization is
	 * still running returns instead of starting it a second time.
	 */
	private void initializePlugin() {
		if (initialized)
			return;
		initialized = true;
		initProject();
		TwistIntroduceParameterParticipant participant = new TwistIntroduceParameterParticipant();
		participant.addToRefactoringUndoManager();
		// The history list exists only after this runs, so saveSuiteResult, getExecutionHistories
		// and clearExecutionHistory need getDefault to have been called first; before that,
		// executionHistory is null.
		executionHistory = new ArrayList<ScenarioExecutionHistory>();
	}

	/**
	 * Only the wrapper is created here; its colors are registered on the display thread at the
	 * first getColor call.
	 */
	public TwistColorRegistry getColorRegistry() {
		if (colorRegistry == null)
			colorRegistry = new TwistColorRegistry();
		return colorRegistry;
	}

	/**
	 * Scenarios of every project in the workspace root are registered first, and the
	 * marker-creation listener is added afterwards.
	 */
	private void initProject() {
		twistWorkspace = new TwistWorkspace();
		twistWorkspace.registerAllScenariosInWorkspace(ResourcesPlugin.getWorkspace().getRoot().getProjects());
		twistWorkspace.addScenarioModelListener(new MarkerCreationScenarioModelListener());
	}

	/**
	 * Null until getDefault has run initializePlugin; languageFor, validationModel and
	 * elementResolverForProject all call through this field.
	 */
	public TwistWorkspace getTwistWorkspace() {
		return twistWorkspace;
	}

	/**
	 * Returns null before any instance exists or after stop; otherwise the first call also
	 * performs the one-time workspace initialization.
	 */
	public static TwistCorePlugin getDefault() {
		if (instance != null)
			instance.initializePlugin();
		return instance;
	}

	/**
	 * Reads the Bundle-ClassPath manifest header, defaulting to "." when it is absent, and maps
	 * "." to the bundle root "/". Each entry found in the bundle is resolved by
	 * FileLocator.resolve and added; entries getEntry cannot find are skipped. For example, a
	 * header ".,lib/a.jar" yields URLs for "/" and for "lib/a.jar" if both exist.
	 */
	public static Collection<URL> getClassPath(final Bundle bundle) throws IOException, BundleException {
		final Collection<URL> result = new ArrayList<URL>();
		String requires = (String) bundle.getHeaders().get("Bundle-ClassPath");
		if (requires == null) {
			requires = ".";
		}
		final ManifestElement[] elements = ManifestElement.parseHeader("Bundle-ClassPath", requires);
		if (elements != null) {
			for (int i = 0; i < elements.length; i++) {
				final ManifestElement element = elements[i];
				String value = element.getValue();
				if (".".equals(value)) {
					value = "/";
				}
				final URL url = bundle.getEntry(value);
				if (url != null) {
					final URL resolvedURL = FileLocator.resolve(url);
					result.add(resolvedURL);
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * Platform.getBundle returns null when no bundle with this id is installed.
	 */
	public static Bundle getTwistCore() {
		return Platform.getBundle(TwistCorePlugin.TWIST_CORE_PLUGIN_ID);
	}

	public IFolder getScenarioFolder(IProject project) {
		return project.getFolder("scenarios");
	}

	public void earlyStartup() {
	}

	/**
	 * Runs synchronously on the display thread. It falls back to the first workbench window when
	 * there is no active one and does nothing if no window exists. Only saveables whose name ends
	 * in ".scn" are passed by the filter.
	 */
	public void saveAllScenarios() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Workbench workbench = Workbench.getInstance();
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				if (window == null && workbench.getWorkbenchWindowCount() > 0) {
					window = workbench.getWorkbenchWindows()[0];
				}
				if (window != null) {
					workbench.saveAll(window, window, new ISaveableFilter() {

						public boolean select(Saveable saveable, IWorkbenchPart[] containingParts) {
							return saveable.getName().endsWith(".scn");
						}

					}, false);
				}
			}

		});
	}

	/**
	 * The field is declared with the abstract type, so it is cast back; it wraps this plugin's own
	 * JFace image registry and bundle.
	 */
	public TwistImageRegistry getTwistImageRegistry() {
		if (imageRegistry == null)
			imageRegistry = new TwistImageRegistry(getImageRegistry(), getBundle());
		return (TwistImageRegistry) imageRegistry;
	}

	public void setNewRenameName(String newName) {
		this.newName = newName;

	}

	public String getNewRenameName() {
		return newName;
	}

	public TwistFontRegistry getFontRegistry() {
		if (fontRegistry == null) {
			fontRegistry = new TwistFontRegistry();
		}
		return fontRegistry;
	}

	public Language languageFor(IProject project) {
		return twistWorkspace.languageForProject(project);
	}

	public void setNewPhrase(RephrasedSentence parameters) {
		this.parameters = parameters;
	}

	public RephrasedSentence getNewPhrase() {
		return parameters;
	}

	/**
	 * Returns the named section of the plugin's dialog settings, adding an empty section the first
	 * time the name is asked for.
	 */
	public IDialogSettings getDialogSettings(String sectionName) {
		IDialogSettings dialogSettings = getDialogSettings().getSection(sectionName);
		if (dialogSettings == null)
			dialogSettings = getDialogSettings().addNewSection(sectionName);

		return dialogSettings;
	}

	/**
	 * Goes through getDefault, so it needs a live plugin instance and, on first use, also triggers
	 * initializePlugin.
	 */
	public static void logError(String message, Throwable throwable) {
		getDefault().getLog().log(new Status(IStatus.ERROR, getDefault().getBundle().getSymbolicName(), message, throwable));
	}

	/**
	 * Shows nothing unless the current thread owns an SWT Display and that display has an active
	 * shell; in every other case it returns silently.
	 */
	public static void displayError(final String title, final String message, final String errorDetails) {
		Display display = Display.findDisplay(Thread.currentThread());
		if (display == null)
			return;
		Shell activeShell = display.getActiveShell();

		if (activeShell != null) {
			ErrorDialog.openError(activeShell, title, message, new Status(IStatus.ERROR, getDefault().getBundle().getSymbolicName(), errorDetails));
		}
	}

	public LanguageValidationModel validationModel(IProject project) {
		return twistWorkspace.validationModelFor(project);
	}

	public static void log(int status, String message, Throwable e) {
		getDefault().getLog().log(new Status(status, getDefault().getBundle().getSymbolicName(), message, e));
	}

	/**
	 * Unlike log, StatusManager is asked both to log the status and to show it to the user.
	 */
	public static void show(final int status, final Throwable e, final String errorMessage) {
		Status stat = new Status(status, getDefault().getBundle().getSymbolicName(), errorMessage, e);
		StatusManager.getManager().handle(stat, StatusManager.LOG | StatusManager.SHOW);
	}

	/**
	 * Created and loaded once, using the scenario-file context type from getContextTypeRegistry
	 * and this plugin's preference store; an IOException from load is logged and then rethrown
	 * unchecked.
	 */
	public TemplateStore getTemplateStore() {
		if (templateStore == null) {
			templateStore = new ContributionTemplateStore(getContextTypeRegistry(), getPreferenceStore(), "com.thoughtworks.twist.ui.scenariotemplates");
			try {
				templateStore.load();
			} catch (IOException e) {
				log(IStatus.ERROR, "Could not load scenario templates", e);
				throw new RuntimeException(e);
			}
		}

		return templateStore;
	}

	public ContextTypeRegistry getContextTypeRegistry() {
		if (contextTypeRegistry == null) {
			contextTypeRegistry = new ContributionContextTypeRegistry();
			contextTypeRegistry.addContextType("com.thoughtworks.twist.ui.templateContextType.scenarioFile");
		}
		return contextTypeRegistry;
	}

	/**
	 * An InvocationTargetException is unwrapped to its target, so the dialog details show the
	 * underlying exception; the dialog message also serves as the status message.
	 */
	public static void displayError(final String title, final String message, Throwable targetException) {

		Display display = Display.findDisplay(Thread.currentThread());
		if (display == null)
			return;
		Shell activeShell = display.getActiveShell();

		if (activeShell != null) {
			Throwable ex = targetException;
			if (ex instanceof InvocationTargetException) {
				ex = ((InvocationTargetException) ex).getTargetException();
			}
			ErrorDialog.openError(activeShell, title, message, new Status(IStatus.ERROR, getDefault().getBundle().getSymbolicName(), message, ex));
		}

	}

	/**
	 * The newest result goes to index 0. Once the list grows past the threshold, the entry at
	 * index 10, the oldest, is removed; for example, 10 entries plus one new result gives 11, and
	 * removing index 10 brings it back to 10.
	 */
	public void saveSuiteResult(SuiteExecutionResult suiteResult) {
		executionHistory.add(0, new ScenarioExecutionHistory(suiteResult));
		if (executionHistory.size() > EXECUTION_HISTORY_THRESHOLD) {
			executionHistory.remove(EXECUTION_HISTORY_THRESHOLD);
		}

	}

	public List<ScenarioExecutionHistory> getExecutionHistories() {
		return executionHistory;
	}

	public void clearExecutionHistory() {
		executionHistory.clear();
	}

	public RuntimeLanguage<?> runtimeLanguageFor(IProject project) {
		return getTwistWorkspace().runtimeLanguageFor(project);
	}

	public void initializeLanguageSpecificLibraries(IProject project) {
		new TwistLanguageRegistry().initializeLanguageLibraryForProject(project);
	}

	/**
	 * Builds the text "language:\n\tclass: " followed by the fully qualified class name of the
	 * project's Language, and appends it to twist-conf/twist.settings with force true and
	 * keepHistory false. A CoreException, for instance when that file does not exist, is rethrown
	 * as a RuntimeException.
	 */
	public void configureProjectSettingsForLanguage(IProject project) {
		final IFile file = project.getFile(new Path("twist-conf/twist.settings"));
		Language language = new TwistLanguageRegistry().languageForProject(project);
		StringBuilder settings = new StringBuilder();
		settings.append("language").append(":\n");
		settings.append("\t").append("class").append(": ").append(language.getClass().getName());
		String string = settings.toString();

		InputStream fileContents = FileUtils.asInputStream(string);
		try {
			file.appendContents(fileContents, true, false, null);
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Like initializeLanguageSpecificLibraries, this builds a new TwistLanguageRegistry on each
	 * call rather than using the TwistWorkspace.
	 */
	public SourceModifierFactory sourceModifierFactoryForProject(IProject project) {
		return new TwistLanguageRegistry().sourceModifierFactoryForProject(project);
	}

	public EclipseElementResolver elementResolverForProject(IProject project) {
		return twistWorkspace.elementResolverForProject(project);
	}

}
