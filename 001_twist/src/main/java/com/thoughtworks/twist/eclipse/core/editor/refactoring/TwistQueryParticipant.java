/*
 * Finds the places in Twist scenario (.scn) and concept (.cpt) files that refer to a Java method,
 * and adds them to JDT's reference search. The Java element is turned into a workflow-step phrase
 * by the project's runtime language, after getter and setter prefixes are dropped. That phrase
 * becomes a regex for a file search over the project's scenario and concepts folders. Each hit is
 * then checked by parsing its file and resolving the reference at the hit's offset, so only hits
 * that resolve back to the same element are kept, and at most one hit inside a scenario's
 * precondition is kept per file.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.search.ElementQuerySpecification;
import org.eclipse.jdt.ui.search.IMatchPresentation;
import org.eclipse.jdt.ui.search.IQueryParticipant;
import org.eclipse.jdt.ui.search.ISearchRequestor;
import org.eclipse.jdt.ui.search.QuerySpecification;
import org.eclipse.search.internal.ui.text.FileSearchQuery;
import org.eclipse.search.internal.ui.text.FileSearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.Match;

public class TwistQueryParticipant implements IQueryParticipant {
	
    /**
     * Used as the replaceAll replacement for each whitespace run in the step, so its doubled
     * backslashes come out as a single regex escape. The resulting group lets the step's words be
     * separated by whitespace followed by double-quoted or angle-bracketed parameter text.
     */
    private static final String IDENTIFY_PARAMETER_PATTERN_FOR_REPLACE = String.format("(\\\\s((%s.*%s)|(<.*>))*)*", "\"", "\"");
    /**
     * Appended to the end of the search regex by plain concatenation, so unlike the pattern above
     * its backslashes are not reduced by replaceAll.
     */
    private static final String IDENTIFY_PARAMETER_PATTERN = "(\\\\s*([\\\"<].*[\\\">])?)*";
	private static final int ESTIMATED_TICKS = 500;

	public int estimateTicks(QuerySpecification specification) {
		return ESTIMATED_TICKS;
	}

	public IMatchPresentation getUIParticipant() {
		return null;
	}

	/**
	 * Only element queries are answered; any other specification gets no reports from this
	 * participant.
	 */
	public void search(ISearchRequestor requestor,
			QuerySpecification querySpecification, IProgressMonitor monitor)
			throws CoreException {
		if(querySpecification instanceof ElementQuerySpecification) {
			ElementQuerySpecification javaQuerySpec = (ElementQuerySpecification) querySpecification;
			IJavaElement javaElement = (javaQuerySpec.getElement());
			FileSearchResult result = searchInScenarios(javaElement);
            this.resolveElementsToFilterResult(requestor, result, javaElement);
		}
	}

    /**
     * Filters each file's hits separately with a fresh matcher, so the precondition de-duplication
     * in filterMatches applies within one file's matches.
     */
    private void resolveElementsToFilterResult(ISearchRequestor requestor,
            FileSearchResult result, IJavaElement javaElement) {
        for(Object element: result.getElements())
        	for(Match match: filterMatches(new JavaElementMatcher(javaElement), result.getMatches(element))) {
        	    requestor.reportMatch(match);
        	}
    }	
	
	/**
	 * Keeps the matches whose reference, resolved at the match offset, the matcher accepts. Each
	 * match parses its file again from the file's location on disk. An empty array gives an empty
	 * list.
	 */
	public List<Match> filterMatches(WorkflowStepMatcher workflowStepMatcher, Match[] matches) {
	    final List<Match> results = new ArrayList<Match>();
	    Set<String> scenariosWithPreconditionMatches = new HashSet<String>();
	    for (Match match : matches) {
	        IFile file = (IFile) match.getElement();
	        Scenario scenario = new ScenarioParser().parse(new File(file.getLocation().toOSString()));
		    Reference reference = scenario.referenceAt(match.getOffset(), getRuntime(file.getProject()));
		    if (workflowStepMatcher.matches(reference))
		        handleMatch(results, scenariosWithPreconditionMatches, match, scenario);
		}
	    return results;
	}

    private void handleMatch(final List<Match> results,
            Set<String> scenariosWithPreconditionMatches, Match match,
            Scenario scenario) {
        // A hit inside the scenario's precondition goes through de-duplication; any other accepted
        // hit is kept.
        if (scenario.isAtPrecondition(match.getOffset()))
		    ensureOnePreconditionMatchPerScenario(results,
		            scenariosWithPreconditionMatches, match, scenario);
		else
		    results.add(match);
    }

    private void ensureOnePreconditionMatchPerScenario(
            final List<Match> results, Set<String> scenariosWithPreconditionMatches,
            Match match, Scenario scenario) {
        // Keyed by the scenario's file path: the first precondition hit for a path is kept and
        // later ones are dropped, e.g. three precondition hits in one file yield one result.
        if(!scenariosWithPreconditionMatches.contains(scenario.getFilePath())) {
		    scenariosWithPreconditionMatches.add(scenario.getFilePath());
			results.add(match);
		}
    }

	private static RuntimeLanguage getRuntime(IProject project) {
        return TwistCorePlugin.getDefault().runtimeLanguageFor(project);
	}
	
	public FileSearchResult searchInScenarios(IJavaElement javaElement)
	        throws CoreException {
	    String workflowStep = deriveWorkflowStep(javaElement);
	    return searchInScenarios(workflowStep, javaElement.getJavaProject().getProject());
	}
	
	public static String deriveWorkflowStep(IJavaElement javaElement)
	        throws JavaModelException {
	    RuntimeLanguage runtime = getRuntime(javaElement.getJavaProject().getProject());
	    return runtime.language().fromElementName(handleGetterAndSetters(javaElement));
	}

	public FileSearchResult searchInScenarios(
			String workflowStepWithoutParameters, IProject iProject) {
	    IFolder scenarioFolder = scenarioFolder(iProject);
        IFolder conceptsFolder = conceptsFolder(iProject);
        // "*" as the name pattern searches every .scn and .cpt file in both folders.
        return searchFor(workflowStepWithoutParameters, scenarioFolder, conceptsFolder, "*");
	}

    private IFolder conceptsFolder(IProject iProject) {
        return TwistCorePlugin.getDefault().getTwistWorkspace()
        		.getTwistProject(iProject)
        		.getConceptsFolder();
    }

    private IFolder scenarioFolder(IProject iProject) {
        return TwistCorePlugin.getDefault().getScenarioFolder(iProject);
    }

	public FileSearchResult searchInTwistResource(
			String workflowStepWithoutParameters, IProject iProject, String resourceName) {
        // Same search, restricted to files named resourceName with a .scn or .cpt extension.
        return searchFor(workflowStepWithoutParameters, scenarioFolder(iProject), conceptsFolder(iProject), resourceName);
	}

    private FileSearchResult searchFor(
            String workflowStepWithoutParameters, IFolder scenarioFolder, IFolder conceptsFolder, String scenarioPattern) {
        FileTextSearchScope scope = FileTextSearchScope.newSearchScope(new IResource[] {scenarioFolder, conceptsFolder},
        		new String[] { scenarioPattern + ".scn" , scenarioPattern + ".cpt" } , false);
        // Puts a space after a leading run of digits, dollar signs or underscores, e.g. "3users"
        // becomes "3 users".
        workflowStepWithoutParameters = workflowStepWithoutParameters.replaceAll("(^[0-9$_]+)", "$1 ");
        // Puts a space where other characters are followed by digits, dollar signs or underscores,
        // e.g. "login2" becomes "login 2", so the number becomes a separate word.
        workflowStepWithoutParameters = workflowStepWithoutParameters.replaceAll("([^0-9$_]+)([0-9$_]+)", "$1 $2");
        // Each whitespace run becomes the parameter group, e.g. "login as" becomes "login", then
        // that group, then "as".
        String searchTextForParameters = workflowStepWithoutParameters.replaceAll("\\s+", IDENTIFY_PARAMETER_PATTERN_FOR_REPLACE);
        String searchText = searchTextForParameters + IDENTIFY_PARAMETER_PATTERN;
        // Regex search, case-insensitive. run(null) searches in the calling thread without a
        // progress monitor, and the result is then read from the query.
        FileSearchQuery query = new FileSearchQuery(searchText, true, false, scope);
        query.run(null);
        return (FileSearchResult) query.getSearchResult();
    }
    
    /**
     * Drops "is" or "get" from a method the project's element resolver calls a getter, and "set"
     * from a setter, e.g. "getName" becomes "Name". Other elements keep their names. If the
     * resolver throws CoreException, the trace is printed and the untrimmed name is returned.
     */
    private static String handleGetterAndSetters(IJavaElement javaElement)
            throws JavaModelException {
        String elementName = javaElement.getElementName();
        if(javaElement instanceof IMethod) {
            IMethod method = (IMethod) javaElement;
            try {
                if (TwistCorePlugin.getDefault().elementResolverForProject(
                        javaElement.getJavaProject().getProject())
                        .isGetter(method)) {
                    if (elementName.startsWith("is"))
                        elementName = elementName.substring("is".length());
                    else
                        elementName = elementName.substring("get".length());
                } else if (TwistCorePlugin.getDefault().elementResolverForProject(
                        javaElement.getJavaProject().getProject())
                        .isSetter(method))
                    elementName = elementName.substring("set".length());
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
        return elementName;
    }

    /**
     * Decides whether a parsed scenario reference counts as a hit; filterMatches accepts any
     * implementation.
     */
    public static interface WorkflowStepMatcher {
        boolean matches(Reference workflowStep);
    }

    public static class JavaElementMatcher implements WorkflowStepMatcher {

        IJavaElement element;
        
        public JavaElementMatcher(IJavaElement element) {
            this.element = element;
        }

        /**
         * A hit counts only if the runtime language resolves the reference to an element equal to
         * the searched one; any exception makes it a non-match instead of failing the search.
         */
        public boolean matches(Reference workflowStep) {
            try {
                RuntimeLanguage runtime = TwistCorePlugin.getDefault().runtimeLanguageFor(element.getJavaProject().getProject());
                return element.equals(runtime.resolveReference(workflowStep));
            } catch (Exception e) {
                return false;
            }
        }
      
    }

}
