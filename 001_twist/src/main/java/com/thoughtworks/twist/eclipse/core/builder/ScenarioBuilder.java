/*
 * Eclipse project builder that validates Twist scenario and concept files and records their
 * problems as markers. A full build validates every scenario and concept file, sets up the
 * project's classpath containers and rebuilds the list item cache. An incremental build walks the
 * resource delta. It runs a full build when Java or Groovy source changed, and otherwise passes
 * each Twist file through the scenario, concept and data table handler chain. The runtime language
 * and validation model are looked up per project on each use.
 */
package com.thoughtworks.twist.eclipse.core.builder;

import com.thoughtworks.twist.core.ProblemModel;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.core.assist.ListItemCache;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.execution.ScenarioCollectionFactory;
import com.thoughtworks.twist.core.validation.ValidationModel;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.ExtractedConceptUIProvider;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.editor.problems.MarkerCreator;
import com.thoughtworks.twist.eclipse.core.editor.problems.MarkerManager;
import com.thoughtworks.twist.eclipse.core.editor.problems.ParameterMatchingStrategy;
import com.thoughtworks.twist.eclipse.core.editor.problems.WrappedEclipseValidationModel;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class ScenarioBuilder extends IncrementalProjectBuilder {
    public static final String BUILDER_ID = "com.thoughtworks.twist.eclipse.builder.scenarioBuilderID";

    /**
     * Delta visitor for incremental builds. The constructor builds the handler chain as scenario,
     * then concept, then data table, so each resource is offered to the handlers in that order.
     */
    private class ScenarioDeltaVisitor implements IResourceDeltaVisitor {
        private ResourceChangeHandler resourceChangedHandler;

        private ScenarioDeltaVisitor() {
            this.resourceChangedHandler = new ScenarioChangeHandler(ScenarioBuilder.this);
            ConceptChangeHandler conceptChangeHandler = new ConceptChangeHandler(ScenarioBuilder.this);
            this.resourceChangedHandler.next(conceptChangeHandler);
            conceptChangeHandler.next(new DataTableChangeHandler(ScenarioBuilder.this));
        }

        public boolean visit(IResourceDelta delta) throws CoreException {
            IResource resource = delta.getResource();

            // Folders and projects return true, so their children are still visited.
            if (!(resource instanceof IFile)) {
                return true;
            }

            // A Java or Groovy source change replaces incremental handling with a full build, and
            // each such file in the delta starts one.
            if (isJavaModification(delta)) {
                fullBuild(new NullProgressMonitor());
                return false;
            }

            if (TwistCorePlugin.getDefault().getTwistWorkspace().isTwistResource(resource)) {
                // Only the added, changed and removed kinds reach the handlers; other kinds fall
                // through to return true.
                switch (delta.getKind()) {
                    case IResourceDelta.ADDED:
                    case IResourceDelta.CHANGED:
                        return this.resourceChangedHandler.validate(resource);
                    case IResourceDelta.REMOVED:
                        return this.resourceChangedHandler.onDelete(resource);
                }
            }
            return true;
        }
    }

    /*
      * (non-Javadoc)
      *
      * @see org.eclipse.core.internal.events.InternalBuilder#build(int,
      * java.util.Map, org.eclipse.core.runtime.IProgressMonitor)
      */
    protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
        // Full builds validate everything. Other kinds use the delta, falling back to a full build
        // when getDelta returns null, as happens when no earlier build state exists.
        if (kind == FULL_BUILD) {
            fullBuild(monitor);
        } else {
            IResourceDelta delta = getDelta(getProject());
            if (delta == null) {
                fullBuild(monitor);
            } else {
                incrementalBuild(delta, monitor);
            }
        }
        // Returning null requests no other projects' deltas for the next build.
        return null;
    }

    /**
     * Decides whether a delta touches Java or Groovy source outside lib. A null delta counts as a
     * modification; a non-file never does. Excluded are files ending in .class, files whose
     * project-relative path starts with "lib", and files with any other extension. Example:
     * "src/Login.java" gives true, while "lib/Util.java" and "src/Login.class" give false. The
     * prefix test is textual, so "library/X.java" is excluded too.
     */
    protected boolean isJavaModification(IResourceDelta delta) {
        if (delta == null) {
            return true;
        }
        IResource resource = delta.getResource();
        if (resource instanceof IFile) {
            if ("class".equals(resource.getFileExtension()))
                return false;
            String location = resource.getProjectRelativePath().toOSString();
            if (location.startsWith("lib"))
                return false;
            if (!("java".equals(resource.getFileExtension())) && !("groovy".equals(resource.getFileExtension())))
                return false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Concept files are appended to the scenario list so both are validated in one pass. Classpath
     * containers are then initialised, and the list item cache is rebuilt.
     */
    protected void fullBuild(final IProgressMonitor monitor) throws CoreException {
        TwistWorkspace twistWorkspace = TwistCorePlugin.getDefault().getTwistWorkspace();
        List<IFile> scenariosInProject = twistWorkspace.getScenarioFilesInProject(getProject());
        List<IFile> conceptsInProject = twistWorkspace.getAllConceptsFileInProject(getProject());
        scenariosInProject.addAll(conceptsInProject);
        runMonitorTasks(monitor, scenariosInProject);
        PluginRegistry.getWorkspace().initProjectClasspathContainers(getProject());
        buildListItemCache();
    }

    private void buildListItemCache() {
        ListItemCache.forProject(getProject().getName()).buildCache(getScenarios());
    }

    /**
     * Cancellation discards the last built state, so the next build is a full one, and throws
     * OperationCanceledException. An interrupted build stops quietly after the files validated so
     * far. The finally block ends the monitor on every path.
     */
    private void runMonitorTasks(final IProgressMonitor monitor, List<IFile> scenariosInProject) {
        try {
            monitor.beginTask("Validating scenarios", scenariosInProject.size());

            for (IFile scenarioFile : scenariosInProject) {
                if (monitor.isCanceled()) {
                    forgetLastBuiltState();
                    throw new OperationCanceledException();
                }
                if (isInterrupted()) {
                    return;
                }
                monitor.subTask("Validating scenario " + scenarioFile.getName());
                validateScenario(scenarioFile);
            }
        } finally {
            monitor.done();
        }
    }

    /**
     * Offers every resource in the delta to ScenarioDeltaVisitor, then rebuilds the list item
     * cache. monitor.done runs even if a handler throws.
     */
    protected void incrementalBuild(IResourceDelta delta, IProgressMonitor monitor) throws CoreException {
        try {
            delta.accept(new ScenarioDeltaVisitor());
            buildListItemCache();
        } finally {
            monitor.done();
        }
    }

    /**
     * Wraps this project's scenarios with the runtime and an extracted-concept provider for the
     * list item cache.
     */
    private Scenarios getScenarios() {
        List<Scenario> scenariosInProject = TwistCorePlugin.getDefault().getTwistWorkspace()
                .getScenariosInProject(getProject());
        Scenarios scenarios = new Scenarios(getRuntime(), scenariosInProject);
        scenarios.setExtractConceptProvider(new ExtractedConceptUIProvider(getProject()));
        return scenarios;
    }

    /**
     * Package-visible for the change handlers. The resource must be an IFile, or the cast fails.
     */
    void validateScenario(IResource resource) {
        RuntimeLanguage runtime = getRuntime();
        validateScenarioCollection(runtime, (IFile) resource);
    }

    private void validateScenarioCollection(RuntimeLanguage runtime, IFile resource) {
        File scenarioFile = scenarioFile(resource);
        // A manual scenario is given an empty ProblemModel instead of being validated. Other
        // scenarios get markers from the scenario collection read from the file on disk.
        if (isManualScenario(resource)) {
            markerCreator(runtime, resource).markResources(new ProblemModel());
        } else {
            markerCreator(runtime, resource).createProblemMarkers(
                    ScenarioCollectionFactory.scenarioCollectionFor(scenarioFile));
        }
    }

    private boolean isManualScenario(IFile scenarioFile) {
        Scenario scenario = TwistCorePlugin.getDefault().getTwistWorkspace().getScenario(scenarioFile);
        return scenario.isManual();
    }

    private File scenarioFile(IFile resource) {
        return FileUtils.asFile(resource);
    }

    private MarkerCreator markerCreator(RuntimeLanguage runtime, IFile resource) {
        return MarkerManager.createInstance().getMarkerCreator(resource, runtime, validationModel(resource));
    }

    private ValidationModel validationModel(IFile resource) {
        // Concept files (extension "cpt") wrap the default model with the concept
        // parameter-matching strategy; all other files use it unchanged.
        if (resource.getFileExtension().equals("cpt")) {
            return new WrappedEclipseValidationModel(getDefaultValidationModel(), ParameterMatchingStrategy.CONCEPT_STRATEGY);
        }
        return getDefaultValidationModel();
    }

    private ValidationModel getDefaultValidationModel() {
        return TwistCorePlugin.getDefault().validationModel(getProject());
    }

    /*
      * (non-Javadoc)
      *
      * @see
      * org.eclipse.core.internal.events.InternalBuilder#clean(org
      * .eclipse.core.runtime.IProgressMonitor)
      */
    protected void clean(IProgressMonitor monitor) throws CoreException {
        // Clears markers on each scenario file, picking the validation model as validationModel
        // does and advancing the monitor one unit per file.
        List<IFile> scenariosInProject = TwistCorePlugin.getDefault().getTwistWorkspace()
                .getScenarioFilesInProject(getProject());
        RuntimeLanguage runtime = getRuntime();

        monitor.beginTask("Clearing scenarios", scenariosInProject.size());

        for (IFile scenarioFile : scenariosInProject) {
            ValidationModel validationModel = validationModel(scenarioFile);
            monitor.subTask("Cleaning " + scenarioFile.getName());
            MarkerManager.createInstance().getMarkerCreator(scenarioFile, runtime, validationModel).clearMarkers();
            monitor.worked(1);
        }

        monitor.done();
    }

    private RuntimeLanguage<?> getRuntime() {
        return TwistCorePlugin.getDefault().runtimeLanguageFor(getProject());
    }

}
