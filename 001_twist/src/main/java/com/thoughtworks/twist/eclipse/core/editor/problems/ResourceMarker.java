/*
 * Owns the Eclipse problem markers of one resource and remembers the last list of problems it
 * marked. markResources deletes the resource's existing problem markers and creates one marker per
 * Problem. Each marker carries the message, error severity, line, character range, and extra
 * rowIndex, problemLength and startOffset attributes. clearMarkers deletes the markers and empties
 * the remembered list. On the first markResources call only, clearPersistedMarkers also deletes
 * markers of the same type and ignores any CoreException.
 */
package com.thoughtworks.twist.eclipse.core.editor.problems;

import com.thoughtworks.twist.core.Problem;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

class ResourceMarker {

    private IResource resource;
    private List<Problem> problems = new ArrayList<Problem>();
    /**
     * Set on the first markResources call so that clearPersistedMarkers runs at most once per
     * instance.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    ResourceMarker(IResource resource) {
        this.resource = resource;
    }

    public int problemCount() {
        return problems.size();
    }

    /**
     * Clears the markers associated with all the problems.
     */
    public void clearMarkers() {
        // Clears the list last passed to markResources in place; MarkerCreator passes a fresh
        // copy, so its ProblemModel is untouched.
        if (problems != null) {
            problems.clear();
        }
        deleteAllMarkers(resource);
    }

    /**
     * Creates a marker for each of the problem.
     */
    public void markResources(List<Problem> problems) {
        if (!initialized.get()) {
            clearPersistedMarkers();
            initialized.set(true);
        }

        // Old markers are deleted before new ones are created, so repeated calls replace markers
        // rather than add to them; subtypes are included at DEPTH_ONE.
        deleteAllMarkers(resource);
        for (Problem problem : problems) {
            markNewProblems(problem, resource);
        }
        this.problems = problems;
    }

    private void clearPersistedMarkers() {
        try {
            // Unlike deleteAllMarkers, this does not check exists and swallows any CoreException.
            IMarker markers[] = resource.findMarkers("com.thoughtworks.twist.eclipse.ui.scenarioproblem", true, IResource.DEPTH_ONE);
            for (IMarker marker : markers) {
                marker.delete();
            }
        } catch (CoreException e) {
            // ignored
        }
    }

    void deleteAllMarkers(IResource resource) {
        try {
            // A missing resource is skipped; a CoreException is rethrown unchecked.
            if (resource.exists()) {
                resource.deleteMarkers("com.thoughtworks.twist.eclipse.ui.scenarioproblem", true, IResource.DEPTH_ONE);
            }
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }

    private void markNewProblems(Problem problem, final IResource resource) {
        try {
            if (resource.exists()) {
                IMarker marker = resource.createMarker("com.thoughtworks.twist.eclipse.ui.scenarioproblem");
                marker.setAttributes(getMarkerAttributes(problem));

                marker.setAttribute("rowIndex", problem.getScenarioRowIndex());
                TwistWorkspace twistWorkspace = TwistCorePlugin.getDefault().getTwistWorkspace();
                // The scenario is fetched once per problem; a resource the workspace does not
                // report as a scenario is parsed from its file on every call.
                Scenario scenario = handleScenarioForConcept(resource, twistWorkspace);
                marker.setAttribute("problemLength", problem.getProblemLength(scenario));

                // Holds the same column value as CHAR_START.
                marker.setAttribute("startOffset", problem.getColumn());
            }
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }

    private Scenario handleScenarioForConcept(final IResource resource, TwistWorkspace twistWorkspace) {
        Scenario scenario;
        if (twistWorkspace.isScenario(resource)) {
            scenario = twistWorkspace.getScenario((IFile) resource);
        } else {
            scenario = new ScenarioParser().parse(FileUtils.asFile((IFile) resource));
        }
        return scenario;
    }

    private Map<String, Object> getMarkerAttributes(Problem problem) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(IMarker.MESSAGE, problem.getMessage());
        map.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_ERROR));
        map.put(IMarker.LINE_NUMBER, problem.getLine());
        map.put(IMarker.CHAR_START, problem.getColumn());
        // A problem at column 10 with length 4 gives CHAR_START 10 and CHAR_END 14.
        map.put(IMarker.CHAR_END, problem.getColumn() + problem.getLength());
        return map;
    }

}
