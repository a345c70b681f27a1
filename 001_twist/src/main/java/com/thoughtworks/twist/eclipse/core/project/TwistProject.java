/*
 * Keeps, for one Eclipse project, a cache that maps each scenario file in the project's top-level
 * scenarios folder to its parsed Scenario. initialize fills the cache, and the
 * ScenarioModelListener callbacks and the rename job keep it current. Scenario lists, tag counts
 * and the file lookup for a parsed scenario all read the cache, while the file listing methods
 * query the workspace. Around the cache it lazily builds the validation model and saved tag
 * filters, manages the extracted concepts folder and its .cpt files, and moves or deletes the data
 * table file that sits beside a table-driven scenario. close empties the cache and drops the
 * resolver and validation model.
 */
package com.thoughtworks.twist.eclipse.core.project;

import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.datatable.DataTable;
import com.thoughtworks.twist.core.datatable.DataTableFactory;
import com.thoughtworks.twist.core.datatable.ParameterLookupFactory;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Tag;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.eclipse.core.Disposable;
import com.thoughtworks.twist.eclipse.core.Loggers;
import com.thoughtworks.twist.eclipse.core.binding.EclipseElementResolver;
import com.thoughtworks.twist.eclipse.core.editor.ExtractedConceptUIProvider;
import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.core.views.SavedFiltersInProject;
import com.thoughtworks.twist.eclipse.utils.FileUtils;
import com.thoughtworks.twist.eclipse.utils.TagComparator;
import com.thoughtworks.twist.eclipse.utils.TwistPropertiesFacade;
import com.thoughtworks.twist.language.core.LanguageValidationModel;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.TreeBag;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

public final class TwistProject implements ScenarioModelListener{
	private static final String SCENARIO_FOLDER_NAME = "scenarios";
	public static final String SCENARIO_EXTENSION = ".scn";

	private static final Logger LOG = Loggers.EXECUTION_UI;
	public static final String CONCEPT_EXTENSION = ".cpt";


	private IProject project;
	/**
	 * Cache of parsed scenarios keyed by workspace file. A file whose parse failed is either
	 * missing here or keeps its earlier Scenario. Entries for deleted files stay until
	 * getScenarioFiles or scenarioDeleted removes them.
	 */
	private Map<IFile, Scenario> iFileToScenarios = new HashMap<IFile, Scenario>();
	private EclipseElementResolver resolver;
	private LanguageValidationModel validationModel;
	private RuntimeLanguage<IJavaElement> runtime;

	private TwistPropertiesFacade twistProperties;

	private SavedFiltersInProject smartFolders;

	TwistProject(IProject project, EclipseElementResolver eclipseElementResolver, Language language) {
		this.project = project;
		this.resolver = eclipseElementResolver;
		// Reads the resolver through resolver(), so the assignment above must come first or the
		// runtime would be built with null.
		this.runtime = new RuntimeLanguage<IJavaElement>(language, resolver(), null, null);
		this.twistProperties = new TwistPropertiesFacade(project);
	}
	
	/**
	 * Fills the cache only when the scenarios folder exists and the project has the Java nature;
	 * otherwise the cache stays empty until scenarios are reported changed.
	 */
	public void initialize() {
		IFolder scenarioFolder = getScenarioFolder(project);
		if (scenarioFolder.exists() && hasJavaNature(project))
			registerScenariosInFolder(scenarioFolder);
	}

	public static IFolder getScenarioFolder(IProject project) {
		return project.getFolder(SCENARIO_FOLDER_NAME);
	}

	private void registerScenariosInFolder(IFolder scenarioFolder) {
		// Uses scenarioFiles(), which lists only the direct .scn members of the scenarios folder,
		// not those in subfolders.
		for (IFile scenarioFile : scenarioFiles())
			registerScenario(scenarioFile);
	}

	private boolean hasJavaNature(IProject project) {
		try {
			// hasNature throws CoreException for a project that is missing or closed, and that
			// exception is rethrown unchecked.
			return project.hasNature(JavaCore.NATURE_ID);
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean isScenario(IResource resource) {
		// Both checks are needed: a folder whose name ends with the extension is not a scenario.
		if (resource.getName().endsWith(SCENARIO_EXTENSION) && resource instanceof IFile)
			return true;
		return false;
	}

	public static boolean isConcept(IResource resource) {
		if (resource.getName().endsWith(CONCEPT_EXTENSION) && resource instanceof IFile)
			return true;
		return false;
	}

	public static boolean isDataTableFile(IResource resource) {
		if (resource.getName().endsWith(DataTable.EXTENSION) && resource instanceof IFile)
			return true;
		return false;
	}

	/**
	 * A parse failure is logged and returns before the put, so any earlier cached Scenario for the
	 * file stays in place.
	 */
	private void registerScenario(IFile file) {
		Scenario scenario = null;
		try {
			scenario = parseScenario(file);
		} catch (RuntimeException e) {
			LOG.error("Error while parsing scenario " + file, e);
			return;
		}
		iFileToScenarios.put(file, scenario);
	}

	public IFile datafile(IFile file) {
		// Appends a dot and the table extension to the scenario's project-relative path and
		// resolves the result against this project; the returned handle may point to no existing
		// file.
		String dataFileName = file.getProjectRelativePath() + "."
				+ DataTable.EXTENSION;
		return project.getFile(dataFileName);
	}

	public static Scenario parseScenario(IFile file) {
		// Concepts extracted in the file's own project are made available to the parser.
		Scenario scenario = new ScenarioParser().parse(FileUtils.asFiles(file)[0], new ExtractedConceptUIProvider(file.getProject()));
		DataTable table = DataTableFactory.getDataTable(FileUtils.asFile(file));
		// Binds the scenario's parameters to row 0 of the data table found for the file.
		scenario.selectDataTableRow(0, ParameterLookupFactory.fromSelectedRow(table, 0));
		return scenario;
	}

	public Scenario getScenario(IFile scenarioFile) {
		// Never returns null: an unknown file yields a new empty Scenario, which is not added to
		// the cache.
		Scenario scenario = iFileToScenarios.get(scenarioFile);
		if (scenario == null)
			return new Scenario(NewLine.lineDelimiter(""));
		else
			return scenario;
	}

	/**
	 * Besides listing, prunes cache entries whose file no longer exists. Removals are collected
	 * first because removing from the key set while iterating it would throw
	 * ConcurrentModificationException.
	 */
	public List<IFile> getScenarioFiles() {
		List<IFile> result = new ArrayList<IFile>();
		List<IFile> filesToBeCleared = new ArrayList<IFile>();
		for (IFile file : iFileToScenarios.keySet()) {
			if (file.exists())
				result.add(file);
			else
				filesToBeCleared.add(file);
		}
		if (!filesToBeCleared.isEmpty())
			clearOrphanedFiles(filesToBeCleared);
		return result;
	}

	private void clearOrphanedFiles(List<IFile> filesToBeCleared) {
		for (IFile file : filesToBeCleared)
			iFileToScenarios.remove(file);
	}

	/**
	 * Copies the cached values; unlike getScenarioFiles, it does not prune entries for deleted
	 * files.
	 */
	public List<Scenario> getScenarios() {
		List<Scenario> result = new ArrayList<Scenario>();
		for (Scenario scenario : iFileToScenarios.values())
			result.add(scenario);
		return result;
	}

	public Map<IFile, Scenario> getImmutableFileToScenarioMap() {
		// A read-only view, so later changes to the cache show through it.
		return Collections.unmodifiableMap(iFileToScenarios);
	}

	@SuppressWarnings("unchecked")
	public Bag getTags() {
		// The bag counts how often each tag occurs across all cached scenarios, ordered by
		// TagComparator. For example, two scenarios tagged smoke give smoke a count of 2.
		TreeBag result = new TreeBag(new TagComparator());
		for (Scenario scenario : iFileToScenarios.values()) {
			result.addAll(scenario.tags());
		}
		removeEmptyTags(result);
		return result;
	}

	private void removeEmptyTags(TreeBag result) {
		// Bag.remove(Object) drops every copy of the empty tag, whatever its count.
		result.remove(new Tag(""));
	}

	public List<IFile> getAllScenarioFiles() {
		return scenarioFiles();
	}

	/**
	 * Queries the workspace rather than the cache, so files that failed to parse are included. A
	 * missing folder gives an empty list, and a members() failure is rethrown unchecked.
	 */
	private List<IFile> scenarioFiles() {
		List<IFile> allScenarios = new ArrayList<IFile>();
		IFolder scenarioFolder = getScenarioFolder(project);
		try {
			if (!scenarioFolder.exists())
				return new ArrayList<IFile>();
			
			for (IResource resource : scenarioFolder.members()) {
				if (isScenario(resource))
					allScenarios.add((IFile) resource);
			}
			return allScenarios;
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns null when the project has no Java nature or when no source folder holds the file.
	 */
	public IFile findInSourceFolders(String fileName) throws CoreException,
			JavaModelException {
		if (project.getNature(JavaCore.NATURE_ID) != null) {
			IClasspathEntry[] classPathEntries = JavaCore.create(project).getRawClasspath();
			return findInSourceClasspathEntries(classPathEntries, fileName);
		}
		return null;
	}

	private IFile findInSourceClasspathEntries(
			IClasspathEntry[] classPathEntries, String fileName) {
		for (IClasspathEntry classpathEntry : classPathEntries) {
			if (classpathEntry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
				// Source entry paths are workspace-absolute and start with the project name, so
				// dropping the first segment gives a project-relative path. For example, /proj/src
				// plus a/b.txt becomes src/a/b.txt. The first source entry in classpath order that
				// has the file wins.
				IFile file = project.getFile(classpathEntry.getPath()
						.append(fileName).removeFirstSegments(1));
				if (file.exists())
					return file;
			}
		}
		return null;
	}

	public void close() {
		iFileToScenarios.clear();
		// After this, resolver() returns null; the validation model is disposed when it is
		// Disposable.
		clearResolver();
		clearValidationModel();
	}

	public void scenarioChanged(IFile file) {
		// Events for files of other projects are ignored; a file of this project is parsed again
		// and replaces its entry.
		if (belongsToProject(file))
			registerScenario(file);
	}

	private boolean belongsToProject(IFile file) {
		return file.getProject().equals(project);
	}

	public void scenarioDeleted(IFile file) {
		if (belongsToProject(file)) {
			iFileToScenarios.remove(file);
			// The data table file is deleted in a background job, not on this thread.
			if (isTableDrivenScenario(file))
				deleteFileForTableDrivenScenario(datafile(file));
		}
	}

	private void deleteFileForTableDrivenScenario(final IFile dataFile) {
		Job job = new Job("Delete data file") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					dataFile.delete(true, monitor);
				} catch (CoreException e) {
					return new Status(IStatus.ERROR, "com.thoughtworks.twist.core",
							"data file deletion failed", e);
				}
				return Status.OK_STATUS;
			}
		};
		// The workspace root rule keeps this job from running alongside any other job holding a
		// workspace rule.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}

	@Override
	public String toString() {
		return project + ": scenarios present are [" + iFileToScenarios + "]";
	}

	private void clearResolver() {
		resolver = null;
	}

	/**
	 * Disposes the model only when it implements Disposable. The field is reset either way, so
	 * validationModel() builds a fresh one on its next call.
	 */
	public void clearValidationModel() {
		if (validationModel != null) {
			if (validationModel instanceof Disposable) {
				((Disposable) validationModel).dispose();
			}
			validationModel = null;
		}
	}

	public LanguageValidationModel validationModel() {
		if (validationModel == null) {
			// Built on first use and cached until clearValidationModel or close.
			validationModel = new TwistLanguageRegistry().validationModelFor(project);
		}
		return validationModel;
	}

	public RuntimeLanguage<?> runtimeLanguage() {
		return runtime;
	}

	public void addExtractedConceptFile(String extractedConceptFileName, String extractedContent) throws CoreException {
		IFolder extractedConceptFolder = getConceptsFolder();
		// getConceptsFolder creates the folder if needed; create throws CoreException when a
		// workspace file of that name already exists.
		extractedConceptFolder.getFile(
				extractedConceptFileName + CONCEPT_EXTENSION
				).create(com.thoughtworks.twist.core.utils.FileUtils.asInputStream(extractedContent), true, new NullProgressMonitor());
	}

	public IFolder getConceptsFolder() {
		// Created on demand, so callers can rely on the folder existing; a creation failure is
		// rethrown unchecked.
		IFolder extractedConcpetFolder = project.getFolder("ExtractedConcepts");
		if(!extractedConcpetFolder.exists()) {
			try {
				extractedConcpetFolder.create(true, true, new NullProgressMonitor());
			} catch (CoreException e) {
				throw new RuntimeException(e);
			}
		}
		return extractedConcpetFolder;
	}

	public EclipseElementResolver resolver() {
		return this.resolver;
	}

	public IFile extractedConceptFile(String extractedConcept) {
		IFolder folder = getConceptsFolder();
		IFile file = null;
		// The name is the concept text turned into a method name by the project's runtime
		// language, plus .cpt. deleteConcept finds its file through this same mapping.
		file = folder.getFile(runtime.language().toMethodName(extractedConcept) + CONCEPT_EXTENSION);
		return file;
	}

	public TwistPropertiesFacade getProperties(){
		// Reloads on every call, so callers see edits made since the last read.
		this.twistProperties.reload();
		return this.twistProperties;
	}
	
	public List<File> extractedConceptFiles() {
		// Lists the folder on disk through java.io rather than through the workspace, keeping only
		// names ending in .cpt.
		return Arrays.asList(getConceptsFolder().getLocation().toFile().listFiles(new FileFilter() {

			public boolean accept(File pathname) {
				return pathname.getName().endsWith(CONCEPT_EXTENSION);
			}
		}));
	}

	public static boolean isTableDrivenScenario(IResource resource) {
		// Only files with a local location can be checked. Anything else gives false, as does a
		// table found for a file that is not a .scn.
		if (resource instanceof IFile && resource.getLocation() != null) {
			File file = FileUtils.asFile((IFile)resource);
			DataTable table = DataTableFactory.getDataTable(file);
			if (table == DataTable.NONE || !TwistProject.isScenario(resource))
				return false;
			else
				return true;
		}
		else
			return false;
	}

	public void deleteConcept(String conceptToDelete) throws CoreException {
		extractedConceptFile(conceptToDelete).delete(true, new NullProgressMonitor());
		
	}

	public void renameTableDrivenScenario(final IFile oldScenario, final IFile newScenario) {
		// Skips scenarios from other projects and scenarios that have no existing data table file.
		if (!hasResource(oldScenario))
			return;
		
		final IFile dataFile = datafile(oldScenario);
		if (dataFile == null || !dataFile.exists())
			return;
				
		Job job = new Job("Rename Scenario") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Both checks are repeated inside the job because the project or the data file
					// may be gone by the time the scheduled job runs.
					if (!project.exists())
						return Status.OK_STATUS;
					if (!dataFile.exists())
						return Status.OK_STATUS;
					// Moves the data file to the new scenario's full path plus a dot and the table
					// extension, so it stays beside the scenario. If the move throws, the job ends
					// with an error status and neither the cache nor any editor is touched.
					dataFile.move(new Path(newScenario.getFullPath() + "." + DataTable.EXTENSION),
									true,
									monitor);
					// The cache is changed on the UI thread, which also reads it elsewhere.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							iFileToScenarios.remove(oldScenario);
							registerScenario(newScenario);
						}
					});
				} catch (CoreException e) {
					return new Status(IStatus.ERROR, "com.thoughtworks.twist.core",
							"data file rename failed", e);
				}
				// Posted after the cache update, and asyncExec runs runnables in posting order, so
				// the editor refreshes against the updated cache.
				if (isOpenInEditor(newScenario)) { 
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							Resources.getScenarioEditor(newScenario).refreshDataTable();
							Resources.getScenarioEditor(newScenario).refresh();		
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}

	private boolean hasResource(IFile oldScenario) {
		return project.equals(oldScenario.getProject());
	}

	private boolean isOpenInEditor(IFile newScenario) {
		if (Resources.getScenarioEditor(newScenario) != null) {
			return true;
		} else {
			return false;
		}
	}

	public IFolder getDefaultSourceFolder() throws CoreException{
		// Creates the project's src folder if it is missing; a CoreException from create passes to
		// the caller.
		IFolder sourceFolder = project.getFolder("src");
		if (!sourceFolder.exists()){
			sourceFolder.create(true, true, new NullProgressMonitor());
		}
		return sourceFolder;
	}

	public String[] allSmartFolders() {
		// Refreshes from storage before listing; findInSmartFolders does not refresh.
		ensureSmartFoldersCreated();
		smartFolders.refresh();
		return smartFolders.all();
	}

	private void ensureSmartFoldersCreated() {
		// Every smart-folder method calls this first, so smartFolders is never used while null.
		if (smartFolders == null) {
			smartFolders = new SavedFiltersInProject(project);
		}
	}

	public String findInSmartFolders(String selectedSmartFolder) {
		ensureSmartFoldersCreated();
		return smartFolders.find(selectedSmartFolder);
	}

	public void saveSmartFolder(String folderName, String tagExpression) {
		ensureSmartFoldersCreated();
		try {
			// Each change is saved at once. A failure in either adding or saving is wrapped in
			// RuntimeException.
			smartFolders.addFolder(folderName, tagExpression);
			smartFolders.save();	
		} catch (Exception e) {
			throw new RuntimeException("Error saving smart folder" + folderName, e);
		}
	}

	public void deleteSmartFolder(String folderName) {
		ensureSmartFoldersCreated();
		try {
			smartFolders.deleteFolder(folderName);
			smartFolders.save();
		} catch (Exception e) {
			throw new RuntimeException("Error deleting smart folder" + folderName, e);
		}

	}

	public IFile fileForScenario(Scenario scenario) {
		for (Iterator iterator = iFileToScenarios.keySet().iterator(); iterator.hasNext();) {
			IFile file = (IFile) iterator.next();
			// Compares the file's OS path with the scenario's file path string and returns the
			// first match, or null when none matches.
			if (file.getLocation().toFile().getPath().equals(scenario.getFilePath())) return file;
		}
		return null;
	}

	public Collection<? extends Scenario> allConceptsAsScenarios() {
		// Concepts are read straight from the .cpt files on disk and parsed like scenarios, with
		// one parser shared across all files.
		ScenarioParser parser = new ScenarioParser();
		List<Scenario> listOfScenarios = new ArrayList<Scenario>();
		for(File file: extractedConceptFiles()) {
			listOfScenarios.add(parser.parse(file));
		}
		return listOfScenarios;
	}

}
