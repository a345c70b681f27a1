/*
 * Holds the duplicate-step analysis for one project and serves it to views in pages. initialize
 * must run first: it binds the project and creates the analyzer. runAnalyzer then analyzes every
 * scenario, sorts patterns by occurrence count, filters them by minimum occurrences and steps, and
 * pushes the first page. Both runAnalyzer and filterResult tell result listeners to clear before
 * sending a first page, while nextPage only sends the following page. The filter setters only
 * notify filter listeners, so filterResult must be called to apply new minimums.
 */
package com.thoughtworks.twist.eclipse.ui.views.analyzer;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.analyzer.BlockInScenario;
import com.thoughtworks.twist.core.analyzer.ScenarioAnalysisProgressListener;
import com.thoughtworks.twist.core.analyzer.ScenarioAnalyzer;
import com.thoughtworks.twist.core.analyzer.ScenarioStepsCache;
import com.thoughtworks.twist.core.analyzer.Steps;
import com.thoughtworks.twist.eclipse.ui.refactoring.ExtractConceptModel;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.ProjectChangeListener;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.WrappedProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;

public class ScenarioAnalyzerModel {
    private WrappedProject wrappedProject;
    /**
     * Sorted full analysis output, null until runAnalyzer first runs.
     */
    private List<Steps> result;
    private List<Steps> filteredResult = new ArrayList<Steps>();
    private List<ProjectChangeListener> projectListeners = new ArrayList<ProjectChangeListener>();
    private List<AnalyzerResultsListener> resultListeners = new ArrayList<AnalyzerResultsListener>();
    /**
     * Minimum occurrences and minimum steps a pattern needs to pass; 0 lets every pattern through.
     */
    private int repetitionFilter;
    private int stepsCountFilter;
    /**
     * Page size and zero-based page index; page n covers filteredResult indices n*pageLength up to
     * (n+1)*pageLength, clipped to its size.
     */
    private int pageLength = 20;
    private int currentPage = 0;
    private ScenarioAnalyzer analyzer;
    private List<FilterChangedListener> filterChangedListeners = new ArrayList<FilterChangedListener>();

    public void addProjectChangedListener(ProjectChangeListener projectListener) {
        projectListeners.add(projectListener);
    }

    public void runAnalyzer() {
        resetPaging();
        result = getAllDuplicates();
        sort(result);
        // applyFilters also resets paging, so the first page is the one sent.
        applyFilters();
        List<Steps> paginatedResult = paginate(filteredResult);
        // Clearing first makes views drop earlier results and show only this page.
        notifyAnalyzerResultsListenersToClear();
        notifyAnalyzerResultsListeners(paginatedResult);
    }

    private List<Steps> paginate(List<Steps> filteredResult) {
        // subList is a view of filteredResult; e.g. 45 results, page length 20 and page 2 give
        // subList(40, 45).
        return filteredResult.subList(pageStart(), pageEnd());
    }

    private int pageStart() {
        return currentPage * pageLength;
    }

    private int pageEnd() {
        int currentPageEnd = (currentPage + 1) * pageLength;
        int resultSize = filteredResult.size();
        // Clips the end to the result size, so the last page may be shorter than pageLength.
        return currentPageEnd > resultSize ? resultSize : currentPageEnd;
    }

    public void sort(List<Steps> result) {
		Collections.sort(result, new Comparator<Steps>() {

			public int compare(Steps o1, Steps o2) {
				// Descending by number of blocks: a pattern found in 5 blocks comes before one
				// found in 3.
				return o2.numberOfBlocks() - o1.numberOfBlocks();
			}
		});
	}

    private void notifyAnalyzerResultsListeners(final List<Steps> result) {
        // syncExec runs the loop on the UI thread and blocks the caller until it finishes, so
        // callers on other threads can reach listeners that touch widgets.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                for (AnalyzerResultsListener listener : resultListeners) listener.applyPaginatedResults(result);
            }
        });

    }

    public void addAnalyzerResultsListener(AnalyzerResultsListener listener) {
        resultListeners.add(listener);
    }

    private List<Steps> getAllDuplicates() {
        List<Scenario> scenarios = wrappedProject.getAllScenarios();
        // Analyzes all of the project's scenarios in one call, passed as an array.
        return analyzer.analyzeDuplicates(scenarios.toArray(new Scenario[]{}));
    }

    public void initialize(IProject project) {
        wrappedProject = WrappedProject.WrappedFactory.projectFor(project);
        // A new analyzer per project; progress listeners added to an earlier analyzer stay with it
        // and must be added again.
        analyzer = new ScenarioAnalyzer(new ScenarioStepsCache(wrappedProject.language()));
        // Filters reset for the new project, but filter listeners are not notified here.
        repetitionFilter = 0;
        stepsCountFilter = 0;
        notifyProjectListeners(project);
    }

    private void resetPaging() {
        currentPage = 0;
    }

    private void notifyProjectListeners(IProject project) {
        // Each listener is handed to wrappedProject, which notifies it.
        for (ProjectChangeListener listener : projectListeners) {
            wrappedProject.notifyProjectChanged(listener);
        }
    }

    public void filterResult() {
        applyFilters();
        List<Steps> paginatedResults = paginate(filteredResult);
        notifyAnalyzerResultsListenersToClear();
        notifyAnalyzerResultsListeners(paginatedResults);
    }

    private void notifyAnalyzerResultsListenersToClear() {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                for (AnalyzerResultsListener listener : resultListeners) listener.clearResults();
            }
        });
    }

    private void applyFilters() {
        resetPaging();
        // A new list each time, so a page handed out earlier keeps viewing the old list.
        filteredResult = new ArrayList<Steps>();
        for (Steps steps : result) {
            Set<BlockInScenario> occurences = steps.scenarioBlocks();
            // A pattern is kept only when both minimums hold; e.g. with filters 3 and 2, a pattern
            // of 4 steps found in 2 blocks is dropped.
            if (filterByOccurancesCount(occurences) && filterByStepCount(steps)) {
                filteredResult.add(steps);
            }
        }
    }

    private boolean filterByStepCount(Steps steps) {
        if (steps.size() >= stepsCountFilter) return true;
        return false;
    }

    private boolean filterByOccurancesCount(Set<BlockInScenario> occurences) {
        if (occurences.size() >= repetitionFilter) return true;
        return false;
    }

    public void setOccurencesFilter(int repetitionFilter) {
        this.repetitionFilter = repetitionFilter;
        notifyFilterChangedListeners();
    }

    private void notifyFilterChangedListeners() {
        for (FilterChangedListener listener : filterChangedListeners) {
            // filterCleared is sent only when both minimums are zero or below, otherwise
            // filterSet; e.g. 0 and 2 gives filterSet.
            if (repetitionFilter <= 0 && stepsCountFilter <= 0) listener.filterCleared();
            else listener.filterSet();
        }
    }

    public void setStepCountFilter(int stepsCountFilter) {
        this.stepsCountFilter = stepsCountFilter;
        notifyFilterChangedListeners();
    }

    /**
     * Filter-changed listeners and analyzer progress listeners are kept.
     */
    public void removeExistingListeners() {
        projectListeners.clear();
        resultListeners.clear();
    }

    /**
     * Takes effect at the next pagination; the current page index is left as it is.
     */
    public void setPageLength(int length) {
        pageLength = length;
    }

    public void nextPage() {
        // Sends only the new page and no clear, so views append it; e.g. moving from page 0 with
        // 45 results sends indices 20 to 39.
        currentPage++;
        List<Steps> paginatedSteps = paginate(filteredResult);
        notifyAnalyzerResultsListeners(paginatedSteps);
    }

    public boolean hasNextPage() {
        // True while the current page ends before the last result: with 45 results, page 1 ends at
        // 40 so it is true, and page 2 ends at 45 so it is false.
        return pageEnd() != filteredResult.size();
    }

    public int allResultsSize() {
        return result.size();
    }

    public int numberOfScenarios() {
        return wrappedProject.getAllScenarios().size();
    }

    public void addAnalyserProgressListener(ScenarioAnalysisProgressListener listener) {
        analyzer.addScenarioAnalysisListener(listener);
    }

    public void removeAnalyserProgressListener(ScenarioAnalysisProgressListener listener) {
        analyzer.removeScenarioAnalysisListener(listener);
    }

    public int getPageLength() {
        return pageLength;
    }

    public void clearResults() {
        notifyAnalyzerResultsListenersToClear();
    }

    public void addFilterChangedListener(FilterChangedListener listener) {
        filterChangedListeners.add(listener);
    }

    public List<BlockInScenario> sortedOccurrences(Set<BlockInScenario> scenarioBlocks) {
        return ExtractConceptModel.sortedOccurrences(scenarioBlocks);
    }

    /**
     * Implemented by DuplicationViewer; clearResults arrives before each first page sent by
     * runAnalyzer or filterResult.
     */
    public static interface AnalyzerResultsListener {
        void applyPaginatedResults(List<Steps> result);

        void clearResults();
    }

    public static interface FilterChangedListener {
        void filterSet();

        void filterCleared();

    }
}
