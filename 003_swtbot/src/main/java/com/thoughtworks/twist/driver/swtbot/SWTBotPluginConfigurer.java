/*
 * Creates a new Eclipse plugin project set up to host SWTBot tests. createProject builds PDE field
 * data from the project name and the stored driver options, and runs a project creation operation
 * in the active workbench window. The operation's execute lets PDE generate the project first and
 * then adds manifest headers and bundle imports, because those edit files that PDE has just
 * created. Afterwards a META-INF/spring.handlers file is written and the language nature is added.
 * Any failure except the handlers file is rethrown unchecked.
 */
package com.thoughtworks.twist.driver.swtbot;

import com.thoughtworks.twist.core.execution.java.LowerCamelCaseOperation;
import com.thoughtworks.twist.core.parser.MethodNameParser;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.driver.core.ITwistDriverOptions;
import com.thoughtworks.twist.eclipse.core.driver.ITwistDriverInitializer;
import com.thoughtworks.twist.eclipse.core.project.TwistCoreClasspathInitializer;
import com.thoughtworks.twist.eclipse.core.projectsetup.IProjectLanguageCreator;
import com.thoughtworks.twist.language.core.LanguageContainerInitializer;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.set.ListOrderedSet;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.pde.core.plugin.IPluginBase;
import org.eclipse.pde.core.plugin.IPluginImport;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.bundle.WorkspaceBundlePluginModel;
import org.eclipse.pde.internal.ui.wizards.IProjectProvider;
import org.eclipse.pde.internal.ui.wizards.plugin.NewProjectCreationOperation;
import org.eclipse.pde.internal.ui.wizards.plugin.PluginFieldData;
import org.eclipse.pde.ui.IFieldData;
import org.eclipse.pde.ui.IPluginContentWizard;
import org.eclipse.ui.internal.Workbench;

public class SWTBotPluginConfigurer implements ITwistDriverInitializer {

	/**
	 * Bundle ids imported by every generated project, together with the core and language bundle
	 * ids.
	 */
	private static final String[] PLUGINS = new String[] { "org.junit4", "org.hamcrest", "org.eclipse.swtbot.swt.finder", "org.eclipse.swtbot.eclipse.finder", "org.apache.log4j",
			"com.springsource.org.apache.commons.collections", "com.thoughtworks.twist.driver.core", "com.thoughtworks.twist.driver.swtbot", "org.eclipse.ui" };

	public boolean canCreateProject() {
		return true;
	}

	public void createProject(IProject project, ITwistDriverOptions driverOptions, IProjectLanguageCreator languageProjectCreator) {
		try {
			// A null content wizard means PDE adds no template content beyond the generated
			// activator.
			NewSWTBotPluginCreationOperation projectCreationOperation = new NewSWTBotPluginCreationOperation(project, pluginFieldData(project, driverOptions), new ProjectProvider(project),
					null);
			// With fork false the operation runs on the calling UI thread. With cancelable false
			// it cannot be stopped, and the call blocks until it ends.
			Workbench.getInstance().getActiveWorkbenchWindow().run(false, false, projectCreationOperation);
			addSpringHandlers(project);
			languageProjectCreator.addLanguageProjectNature(project);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void addSpringHandlers(IProject project) {
		String springHandlers;
		// Properties format: "\\:" in the source becomes "\:", which escapes the colon inside each
		// namespace key. The trailing backslash in the text block drops the final newline.
		springHandlers = """
				http\\://www.springframework.org/schema/c=org.springframework.beans.factory.xml.SimpleConstructorNamespaceHandler
				http\\://www.springframework.org/schema/p=org.springframework.beans.factory.xml.SimplePropertyNamespaceHandler
				http\\://www.springframework.org/schema/util=org.springframework.beans.factory.xml.UtilNamespaceHandler
				http\\://www.springframework.org/schema/context=org.springframework.context.config.ContextNamespaceHandler
				http\\://www.springframework.org/schema/jee=org.springframework.ejb.config.JeeNamespaceHandler
				http\\://www.springframework.org/schema/lang=org.springframework.scripting.config.LangNamespaceHandler
				http\\://www.springframework.org/schema/task=org.springframework.scheduling.config.TaskNamespaceHandler
				http\\://www.springframework.org/schema/cache=org.springframework.cache.config.CacheNamespaceHandler\
				""";

		// A CoreException here, for example when the file cannot be created, is printed and
		// project creation goes on.
		InputStream springHandlerFile = FileUtils.asInputStream(springHandlers);
		try {
			project.getFile("META-INF/spring.handlers").create(springHandlerFile, true, new NullProgressMonitor());
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	private void addProjectDependencies(IProject project) throws CoreException {
		// Edits the manifest and plugin.xml that the PDE operation generated just before.
		WorkspaceBundlePluginModel pluginModel = new WorkspaceBundlePluginModel(project.getFile("META-INF/MANIFEST.MF"), project.getFile("plugin.xml"));
		IPluginBase pluginBase = pluginModel.getPluginBase();
		// Eclipse-RegisterBuddy registers this plugin as a buddy of the listed bundles, so under
		// Equinox buddy class loading they can load its classes.
		pluginModel.getBundleModel().getBundle().setHeader("Eclipse-RegisterBuddy", "com.thoughtworks.twist.core, org.springframework.core, org.springframework.context, org.apache.log4j");

		pluginModel.getBundleModel().getBundle().setHeader("Bundle-RequiredExecutionEnvironment", "J2SE-1.5");

		// ListOrderedSet drops duplicates and keeps the first insertion order, so an id found in
		// more than one list is imported once.
		ListOrderedSet dependencies = new ListOrderedSet();
		dependencies.addAll(swtbotDependencies());
		dependencies.addAll(twistDependencies());
		dependencies.addAll(languageDependencies());

		addDependencies(dependencies, pluginBase, pluginModel);
		pluginModel.save();
	}

	private List<String> languageDependencies() {
		return Arrays.asList("com.thoughtworks.twist.language.core", "com.thoughtworks.twist.language.java");
	}

	private void addDependencies(ListOrderedSet dependencies, IPluginBase pluginBase, WorkspaceBundlePluginModel pluginModel) throws CoreException {
		for (Object dep : dependencies) {
			pluginBase.add(getImport(pluginModel, (String) dep));
		}
	}

	private List<String> swtbotDependencies() {
		return Arrays.asList(PLUGINS);
	}

	private List<String> twistDependencies() {
		ArrayList<String> deps = new ArrayList<String>(Arrays.asList(TwistCoreClasspathInitializer.TWIST_BUNDLE_IDS));
		deps.add("com.thoughtworks.twist.core");
		return deps;
	}

	/**
	 * A null version with match rule 0 puts no version constraint on the imported bundle.
	 */
	private IPluginImport getImport(IPluginModelBase model, String pluginId) throws CoreException {
		IPluginImport pluginImport = model.getPluginFactory().createImport();
		pluginImport.setId(pluginId);
		pluginImport.setVersion(null);
		pluginImport.setMatch(0);
		return pluginImport;
	}

	private PluginFieldData pluginFieldData(IProject project, ITwistDriverOptions twistSettings) {

		PluginFieldData d = new PluginFieldData();
		d.setName(project.getName());
		d.setOutputFolderName("bin");
		d.setSourceFolderName("src");
		d.setSimple(false);
		d.setUIPlugin(true);
		// Reads the Eclipse version that the options composite stored, which is "3.5".
		d.setTargetVersion(twistSettings.twistProperty(SWTBotDriverOptionsComposite.ECLIPSE_VERSION));
		d.setProvider(SWTBotDriverOptionsComposite.PLUGIN_PROVIDER_DEFAULT_NAME);
		d.setVersion(SWTBotDriverOptionsComposite.PLUGIN_VERSION_DEFAULT_VALUE);
		// The same derived id serves as the bundle id and as the package of the generated
		// Activator class.
		String id = new MethodNameParser().parse(project.getName()).transform(new LowerCamelCaseOperation());
		d.setClassname(id + ".Activator");
		d.setLegacy(false);
		d.setId(id);
		d.setDoGenerateClass(true);
		d.setHasBundleStructure(true);
		d.setOSGiFramework(null);
		return d;
	}

	public void addResources(IProject project) {

	}

	public void initialize(IProject project, LanguageContainerInitializer languageInitializer) {

	}

	/**
	 * Non-static so that execute can call the outer addProjectDependencies once the project files
	 * exist.
	 */
	private final class NewSWTBotPluginCreationOperation extends NewProjectCreationOperation {
		private final IProject project;

		private NewSWTBotPluginCreationOperation(IProject project, IFieldData data, IProjectProvider provider, IPluginContentWizard contentWizard) {
			super(data, provider, contentWizard);
			this.project = project;
		}

		public void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
			super.execute(monitor);
			addProjectDependencies(project);
		}
	}

	private static final class ProjectProvider implements IProjectProvider {
		private final IProject project;

		public ProjectProvider(IProject project) {
			this.project = project;
		}

		/**
		 * The workspace root location, so the project is created in its default place under the
		 * workspace.
		 */
		public IPath getLocationPath() {
			return Platform.getLocation();
		}

		public IProject getProject() {
			return project;
		}

		public String getProjectName() {
			return project.getName();
		}
	}
}
