/*
 * Keeps one TwistProject per Eclipse project and turns workspace resource events into scenario
 * notifications for the registered ScenarioModelListeners. The constructor subscribes to workspace
 * resource changes. Incoming deltas are walked recursively: project open or import deltas create
 * or re-set-up the project entry, scenario files are reported as changed or deleted, and a
 * two-child move of a table-driven scenario is reported as a rename. Pre-close and pre-delete
 * events report every scenario file of the project as removed before dropping it from the map.
 * Most queries delegate to the project's TwistProject, and many create it on first use through
 * getTwistProject; unregisterListeners detaches both kinds of listener.
 */
package com.thoughtworks.twist.eclipse.core.project;

import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.driver.core.ContainerInitializer;
import com.thoughtworks.twist.eclipse.core.Loggers;
import com.thoughtworks.twist.eclipse.core.binding.EclipseElementResolver;
import com.thoughtworks.twist.eclipse.core.code.generation.SourceModifierFactory;
import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;
import com.thoughtworks.twist.language.core.LanguageContainerInitializer;
import com.thoughtworks.twist.language.core.LanguageValidationModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.slf4j.Logger;

public class TwistWorkspace {
	
	private static final Logger LOG = Loggers.EXECUTION_UI;
	
	public static final String SCENARIO_EXTENSION = ".scn";
	public static final String SCENARIO_FOLDER_NAME = "scenarios";
	
	/**
	 * Notified in registration order. Every TwistProject built by createAndInitialize is added
	 * here too, so each project receives the same workspace-wide scenario events as outside
	 * listeners.
	 */
	private List<ScenarioModelListener> listeners = new ArrayList<ScenarioModelListener>();
	
	/**
	 * Entries are added by createAndInitialize and removed only when a project is closed or
	 * deleted.
	 */
	private Map<IProject,TwistProject> projectMap = new HashMap<IProject, TwistProject>();
	/**
	 * Held in a field so that unregisterListeners can remove this exact instance from the
	 * workspace.
	 */
	private IResourceChangeListener resourceChangeListener = new IResourceChangeListener() {
		public void resourceChanged(IResourceChangeEvent event) {
			TwistWorkspace.this.resourceChanged(event);
		}
	};

	/**
	 * Registration happens at construction, so resource events can arrive before
	 * registerAllScenariosInWorkspace has filled the project map.
	 */
	public TwistWorkspace() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener);
	}
	
	/**
	 * Each given project is created and initialized, and any existing entry for it is replaced.
	 */
	public void registerAllScenariosInWorkspace(IProject[] projects) {
		LOG.debug("Initializing Twist Workspace...");
		for (IProject project : projects) {
			TwistProject twistProject = createAndInitialize(project);
			LOG.debug("Initialized Twist Project {} ",twistProject);
		}
	}

	/**
	 * The project is put into the map and added as a listener before its classpath containers are
	 * ensured and initialize runs. A put for an already-mapped project replaces the old entry.
	 */
	private TwistProject createAndInitialize(IProject project) {
		Language languageForProject = new TwistLanguageRegistry().languageForProject(project);
		EclipseElementResolver elementResolverForProject = new TwistLanguageRegistry().elementResolverForProject(project);
		TwistProject twistProject = new TwistProject(project,elementResolverForProject, languageForProject);
		projectMap.put(project, twistProject);
		addScenarioModelListener(twistProject);
		initProjectClasspathContainers(project);
		twistProject.initialize();
		return twistProject;
	}
	
	
	/**
	 * The driver container is set up only when the project properties declare a driver descriptor.
	 * The core container is always set up.
	 */
	public void initProjectClasspathContainers(IProject project) {
		TwistProjectProperties projectProperties = TwistProjectProperties.forProject(project);
		if(projectProperties.hasDriverDescriptor()){
			createDriverContainer(project, projectProperties);
		}
		createTwistCoreContainer(project);
	}

	private void createTwistCoreContainer(IProject project) {
		LanguageContainerInitializer languageContainerInitializer = new TwistLanguageRegistry().languageContainerInitializer(project);
		initializeContainer(project, new TwistCoreContainerInitializer(), languageContainerInitializer);
	}

	private void createDriverContainer(IProject project,
			TwistProjectProperties projectProperties) {
		ContainerInitializer containerInitializer = projectProperties.driver().containerInitializer();
		LanguageContainerInitializer languageContainerInitializer = new TwistLanguageRegistry().languageContainerInitializer(project);
		initializeContainer(project, containerInitializer, languageContainerInitializer);
	}


	/**
	 * Creation is skipped when the container is already initialized, so this can run on every
	 * project reopen without recreating anything.
	 */
	private void initializeContainer(IProject project,
			ContainerInitializer containerInitializer,
			LanguageContainerInitializer languageContainerInitializer) {
		if (!languageContainerInitializer.isContainerInitialized(containerInitializer,project)) {
			languageContainerInitializer.createContainer(containerInitializer,project);
		}
	}
	
	/**
	 * Eclipse gives PRE_CLOSE and PRE_DELETE events no delta; their resource is the project
	 * itself. Events that carry a delta go through the scenario walk instead.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta();
		if (delta != null) {
			handleChangedScenarios(delta);
		} else if (isProjectCloseOrDeleteEvent(event)) {
			handleProjectCloseOrDelete((IProject) event.getResource());
		}
	}

	/**
	 * Removal notices go out while the TwistProject is still open. The map entry is removed even
	 * when the project was never registered.
	 */
	private void handleProjectCloseOrDelete(IProject project) {
		TwistProject twistProject = projectMap.get(project);
		if (twistProject != null) {
			for (IFile scenarioFile : twistProject.getAllScenarioFiles()) {
				notifyScenarioRemoved(scenarioFile);
			}
			twistProject.close();
		}
		projectMap.remove(project);
	}

	private boolean isProjectCloseOrDeleteEvent(IResourceChangeEvent event) {
		// The instanceof test binds only to the PRE_CLOSE comparison, so any PRE_DELETE event
		// matches on its type alone.
		if ((event.getResource() instanceof IProject && event.getType() == IResourceChangeEvent.PRE_CLOSE) || event.getType() == IResourceChangeEvent.PRE_DELETE) {
			return true;
		}
		return false;
	}

	/**
	 * A project delta that is new or newly opened creates the entry if it is missing, or otherwise
	 * re-ensures the classpath containers. The rename check runs at every level before the
	 * children are visited. As a result, a renamed table-driven scenario also produces separate
	 * delete and change notices for its two files.
	 */
	private void handleChangedScenarios(IResourceDelta delta) {
		if (isProjectOpenOrImportDelta(delta)) {
			IProject project = (IProject)delta.getResource();
			TwistProject twistProject = twistProjectFor(project);
			if (twistProject == null) {
				twistProject = createAndInitialize(project);
			}else{
				initProjectClasspathContainers(project);
			}
		}
		notifyRenameEventForTableDrivenScenario(delta);
		for (IResourceDelta d : delta.getAffectedChildren()) {
			IResource resource = d.getResource();
			if (isScenario(resource)) {
				parseOrRemoveChangedScenario(d);
			} else {
				handleChangedScenarios(d);
			}
		}
	}

	private void notifyRenameEventForTableDrivenScenario(IResourceDelta delta) {
		// The length check comes first, and && short-circuits, so the index 0 and 1 reads in
		// isTableDrivenScenarioChange are in range. Example: moving a.scn to b.scn in one folder
		// gives a folder delta with one REMOVED child whose moved-to path equals the ADDED child's
		// full path.
		if(delta.getAffectedChildren().length == 2 && isTableDrivenScenarioChange(delta) && isRenameOfTableDrivenScenario(delta)){
			for (ScenarioModelListener listener : listeners) {
				listener.renameTableDrivenScenario((IFile)delta.getAffectedChildren(IResourceDelta.REMOVED)[0].getResource(),(IFile)delta.getAffectedChildren(IResourceDelta.ADDED)[0].getResource());
			}
			return;
		}
	}

	private boolean isRenameOfTableDrivenScenario(IResourceDelta delta) {
		IResourceDelta[] removedChildren = delta.getAffectedChildren(IResourceDelta.REMOVED);
		if(removedChildren.length == 0){
			return false;
		}else{
			IResourceDelta[] addedChildren = delta.getAffectedChildren(IResourceDelta.ADDED);
			// Only the first removed child and the first added child are compared. A match means
			// the removed file was moved to exactly the added file's path.
			return addedChildren.length > 0 && addedChildren[0].getFullPath().equals(removedChildren[0].getMovedToPath());
		}
	}

	private boolean isTableDrivenScenarioChange(IResourceDelta delta) {
		if(isTableDrivenScenario(delta.getAffectedChildren()[0].getResource()) || isTableDrivenScenario(delta.getAffectedChildren()[1].getResource())) {
			return true;
		}
		return false;
	}

	private boolean isProjectOpenOrImportDelta(IResourceDelta delta) {
		// Matches a project delta whose OPEN flag is set while the project is now open, which is
		// an open rather than a close. It also matches a project delta of kind ADDED, which covers
		// project creation or import.
		if (delta.getResource() instanceof IProject && (((delta.getFlags() & IResourceDelta.OPEN) > 0 && ((IProject) delta.getResource()).isOpen()) || (delta.getKind() & IResourceDelta.ADDED) > 0)) {
			return true;
		}
		return false;
	}

	public boolean isTwistResource(IResource  resource) {
		if(resource != null && isScenario(resource) || isConcept(resource) || isDataTableFile(resource)){
			return true;
		}
		return false;
	}
	
	public boolean isTableDrivenScenario(IResource  resource) {
		if(resource != null && TwistProject.isTableDrivenScenario(resource)){
			return true;
		}
		return false;
	}

	/**
	 * The two tests are independent. A delta of kind REMOVED yields scenarioDeleted, and a delta
	 * of kind ADDED or CHANGED yields scenarioChanged.
	 */
	private void parseOrRemoveChangedScenario(IResourceDelta d) {
		IFile file = (IFile) d.getResource();
		if (isRemoved(d)) {
			notifyScenarioRemoved(file);
		}
		if (isAddedOrSaved(d)) {
			notifyScenarioChanged(file);
		}
	}

	private boolean isAddedOrSaved(IResourceDelta d) {
		// The kind is tested against both ADDED and CHANGED at once, so a new file and an edited
		// file are treated alike.
		if (((IResourceDelta.ADDED | IResourceDelta.CHANGED) & d.getKind()) != 0 ) {
			return true;
		}
		return false;
	}

	private boolean isRemoved(IResourceDelta d) {
		if ((IResourceDelta.REMOVED & d.getKind()) != 0) {
			return true;
		}
		return false;
	}

	private void notifyScenarioChanged(IFile file) {
		for ( ScenarioModelListener listener : listeners) {
			listener.scenarioChanged(file);
		}
	}

	private void notifyScenarioRemoved(IFile file) {
		for ( ScenarioModelListener listener : listeners) {
			listener.scenarioDeleted(file);
		}
	}
	
	public static Scenario parseScenario(IFile file) {
		return TwistProject.parseScenario(file);
	}
	
	/**
	 * For a file outside any registered project this returns an empty Scenario rather than null,
	 * and no entry is created.
	 */
	public Scenario getScenario(IFile scenarioFile) {
		TwistProject twistProject = twistProjectFor(scenarioFile);
		if (twistProject != null) {
			return twistProject.getScenario(scenarioFile);
		}
		return new Scenario(NewLine.lineDelimiter(""));
	}
	/**
	 * For an IProject, getProject returns the project itself, so this lookup works for projects
	 * and for files.
	 */
	private TwistProject twistProjectFor(IResource resource) {
		return projectMap.get(resource.getProject());
	}

	public List<IFile> getScenarioFilesInProject(IProject project) {
		TwistProject twistProject = twistProjectFor(project);
		if (twistProject != null) {
			return twistProject.getScenarioFiles();
		}
		return Collections.emptyList();
	}

	public List<Scenario> getScenariosInProject(IProject project) {
		TwistProject twistProject = twistProjectFor(project);
		if (twistProject != null) {
			return twistProject.getScenarios();
		}
		return Collections.emptyList();
	}
	
	/**
	 * The map is a fresh merge of every registered project's map, wrapped read-only. Later changes
	 * to the projects do not show up in it.
	 */
	public Map<IFile, Scenario> getImmutableFileToScenarioMap(){
		Map<IFile, Scenario> map = new HashMap<IFile, Scenario>();
		for (TwistProject project : projectMap.values()) {
			map.putAll(project.getImmutableFileToScenarioMap());
		}
		return Collections.unmodifiableMap(map);
	}

	public List<IFile> getAllScenarioFilesInProject(IProject project) {
		TwistProject twistProject = twistProjectFor(project);
		if (twistProject != null) {
			return twistProject.getAllScenarioFiles();
		}
		return Collections.emptyList();
	}

	public IFile findInSource(IProject project, String fileName) throws CoreException, JavaModelException {
		TwistProject twistProject = twistProjectFor(project);
		if (twistProject != null) {
			return twistProject.findInSourceFolders(fileName);
		}
		return null;
	}

	/**
	 * Lazily creates and fully initializes the project on first use. That includes map
	 * registration, listener registration and classpath container setup, so every delegating
	 * method below may trigger it.
	 */
	public TwistProject getTwistProject(IResource file) {
		TwistProject twistProject = twistProjectFor(file);
		if (twistProject != null) {
			return twistProject;
		}
		return createAndInitialize(file.getProject());
	}

	public void addScenarioModelListener(ScenarioModelListener scenarioModelListener) {
		listeners.add(scenarioModelListener);
	}

	public LanguageValidationModel validationModelFor(IProject project) {
		// A project that does not exist gets NONE without any entry being created for it.
		if(!project.exists()) return LanguageValidationModel.NONE;
		return getTwistProject(project).validationModel();
	}

	public int scenarioCount(IProject project) {
		return getAllScenarioFilesInProject(project).size();
	}
	
	public RuntimeLanguage<?> runtimeLanguageFor(IProject project){
		return getTwistProject(project).runtimeLanguage();
	}

	public Language languageForProject(IProject project) {
		return getTwistProject(project).runtimeLanguage().language();
	}

	public EclipseElementResolver elementResolverForProject(IProject project) {
		return getTwistProject(project).resolver();
	}

	public void unregisterElementChangeResolverListener() {
		for (TwistProject twistProject: projectMap.values()) {	
			IElementChangedListener resolver = twistProject.resolver();
			JavaCore.removeElementChangedListener(resolver);
		}
	}
	
	public void unregisterListeners() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
		unregisterElementChangeResolverListener();
	}

	public boolean isScenario(IResource resource) {
		return TwistProject.isScenario(resource);
	}

	public boolean isConcept(IResource resource) {
		return TwistProject.isConcept(resource);
	}
	
	public boolean isDataTableFile(IResource resource) {
		return TwistProject.isDataTableFile(resource);
	}

	public List<IFile> getAllConceptsFileInProject(IProject project) throws CoreException {
		// Only the direct file members of the concepts folder are collected; subfolders are not
		// descended.
		List<IResource> members = Arrays.asList(getTwistProject(project).getConceptsFolder().members());
		List<IFile> conceptFiles = new ArrayList<IFile>();
		for (IResource iResource : members) {
			if(iResource instanceof IFile){
				conceptFiles.add((IFile)iResource);
			}
		}
		return conceptFiles;
	}
	
	public List<IProject> getAllProjects(){
		return new ArrayList<IProject>(projectMap.keySet());
	}
	
	public IProject getProjectWithName(final String projectName) {
		List<IProject> allProjects = getAllProjects();
		// CollectionUtils.find returns the first project whose name matches, or null if none does.
		return (IProject) CollectionUtils.find(allProjects, new Predicate() {
			public boolean evaluate(Object object) {
				return ((IProject) object).getName().equals(projectName);
			}
		});
	}
	
	/**
	 * Unlike getTagsInProject, this reads the map directly and creates nothing, so the project
	 * must already be registered.
	 */
	public Bag tagsIn(IProject project) {
		return projectMap.get(project).getTags();
	}

	public List<IProject> getAllTwistProjects() {
		List<IProject> openProjects = getAllProjects();
		 // filter removes elements in place, but only from the copy returned by getAllProjects, so
		 // the map's key set is untouched.
		 CollectionUtils.filter(openProjects, new Predicate() {
			public boolean evaluate(Object object) {
				if((object instanceof IProject) && (((IProject)object).exists()) && isTwistProject((IProject) object)){
					return true;
				}else{
					return false;
				}
			}
		});
		return openProjects;
	}
	
	/**
	 * An open project is judged by its nature id. A closed project cannot report natures, so the
	 * twist-conf/twist.version file under its location is checked on disk instead.
	 */
	public static boolean isTwistProject(IProject project) {
		try {
			if(project.isOpen()){
				return project.hasNature("com.thoughtworks.twist.eclipse.core.twistNatureID");
			}else{
				File twistVersion = project.getLocation().append("twist-conf/twist.version").toFile();
				return twistVersion.exists();
			}
		} catch (CoreException e) {
			throw new RuntimeException("Error determining project nature for "+project.getName(), e);
		}
	}

	/**
	 * The project must already be registered, because it is looked up without lazy creation. When
	 * the file is not found, a handle in the default source folder is returned, and that file may
	 * not yet exist.
	 */
	public IFile findInSourceFolders(String smartFoldersMetaFile,
			IProject project) throws JavaModelException, CoreException {
		TwistProject twistProject = twistProjectFor(project); 
		IFile metaFile = twistProject.findInSourceFolders(smartFoldersMetaFile);
		if(metaFile == null){
			IFolder defaultSourceFolder = twistProject.getDefaultSourceFolder();
        	IFile file = defaultSourceFolder.getFile(smartFoldersMetaFile);
        	metaFile = file;
		}
		return metaFile;
	}
	
	public String[] allSmartFoldersIn(IProject project) {
		return getTwistProject(project).allSmartFolders();
	}

	public String findInSmartFolderExpression(IProject project,String selectedSmartFolder) {
		return getTwistProject(project).findInSmartFolders(selectedSmartFolder);
	}
	
	public void saveSmartFolderInto(IProject project,String folderName, String tagExpression) {
		getTwistProject(project).saveSmartFolder(folderName,tagExpression);
	}

	public void deleteSmartFolder(String folderName,IProject project) {
		getTwistProject(project).deleteSmartFolder(folderName);
	}

	public List<Scenario> getAllScenariosIn(IProject project) {
		return getTwistProject(project).getScenarios();
	}

	public IFile getFileFor(Scenario scenario,IProject project) {
		return getTwistProject(project).fileForScenario(scenario);
	}

	public Collection<? extends Scenario> allConceptsAsScenarios(IProject project) {
		return getTwistProject(project).allConceptsAsScenarios();
	}

	public SourceModifierFactory sourceModifierFactoryForProject(IProject project) {
		return new TwistLanguageRegistry().sourceModifierFactoryForProject(project);
	}
	
	public Bag getTagsInProject(IProject project){
		return getTwistProject(project).getTags();
	}
	
	/**
	 * addAll writes into the list returned by getAllScenariosIn, so that list must be mutable.
	 */
	public List<Scenario> getAllScenariosAndConceptsIn(IProject project) {
		List<Scenario> allScenariosAndConcepts = getAllScenariosIn(project);
		allScenariosAndConcepts.addAll(allConceptsAsScenarios(project));
		return allScenariosAndConcepts;
	}

}
