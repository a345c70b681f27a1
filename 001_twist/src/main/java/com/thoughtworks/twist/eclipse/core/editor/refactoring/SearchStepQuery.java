/*
 * Finds where a step is used in the project's scenario files and collects the matches a validator
 * accepts into a JavaSearchResult that the Eclipse search UI can show. run passes the language's
 * fromElementName form of methodName to TwistQueryParticipant.searchInScenarios. It then takes the
 * result object from getSearchResult, which builds it on first use, and adds each accepted match
 * it does not already hold. The result lives in a field across runs, so a rerun adds only matches
 * that are not yet present.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.search.SearchValidator;
import com.thoughtworks.twist.eclipse.ui.editor.quickassist.ScenarioIFile;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.internal.ui.search.JavaSearchQuery;
import org.eclipse.jdt.internal.ui.search.JavaSearchResult;
import org.eclipse.jdt.internal.ui.search.JavaSearchScopeFactory;
import org.eclipse.jdt.internal.ui.search.SearchResultUpdater;
import org.eclipse.jdt.ui.search.PatternQuerySpecification;
import org.eclipse.search.internal.ui.text.FileSearchResult;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.Match;

public final class SearchStepQuery implements ISearchQuery {

    /**
     * Decides for each match offset, in the context of its scenario file, whether that occurrence
     * is kept.
     */
    private final SearchValidator validator;
    private final String methodName;
    private Language language;
    private IProject project;

    /**
     * Built lazily by getSearchResult and then reused by every later run and getSearchResult call.
     */
    private JavaSearchResult results;

    public SearchStepQuery(SearchValidator validator, String methodName, Language language, IProject project) {
        this.validator = validator;
        this.methodName = methodName;
        this.language = language;
        this.project = project;
    }

    public IStatus run(IProgressMonitor monitor) throws OperationCanceledException {
        FileSearchResult searchInScenarios = new TwistQueryParticipant().searchInScenarios(language.fromElementName(methodName), project);
        // The cast holds because getSearchResult only ever stores a JavaSearchResult in results.
        results = (JavaSearchResult) getSearchResult();
        for (Object element : searchInScenarios.getElements()) {
            filterMatchesUsingValidator(searchInScenarios, (IFile) element, results);
        }
        return Status.OK_STATUS;
    }

    public ISearchResult getSearchResult() {
        // The first call builds the result over the Java sources of project. Later calls return
        // that same instance, so matches from earlier runs stay in it.
        if (results == null) {
            IJavaProject javaProject = JavaCore.create(project);
            IJavaSearchScope javaSourcesScope = JavaSearchScopeFactory.getInstance().createJavaProjectSearchScope(javaProject, IJavaSearchScope.SOURCES);
            PatternQuerySpecification querySpecification = new PatternQuerySpecification(methodName,
                    9, true, 0, javaSourcesScope, "Search in project");
            results = new JavaSearchResult(new JavaSearchQuery(querySpecification));
            new SearchResultUpdater(results);
        }
        return results;
    }

    /**
     * Copies a file's matches into results only when the validator accepts the offset and an equal
     * match is not already there. Running the query twice therefore does not duplicate entries.
     */
    private void filterMatchesUsingValidator(FileSearchResult searchInScenarios, IFile scenarioFile, AbstractTextSearchResult results) {
        ScenarioIFile source = new ScenarioIFile(scenarioFile);
        for (Match match : searchInScenarios.getMatches(scenarioFile)) {
            if (validator.isValid(match.getOffset(), source)
                    && !Arrays.asList(results.getMatches(scenarioFile)).contains(match)) {
                results.addMatch(match);
            }
        }
    }

    public String getLabel() {
        return "Search steps";
    }

    public boolean canRunInBackground() {
        return true;
    }

    public boolean canRerun() {
        return true;
    }

}
