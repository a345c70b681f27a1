/*
 * Takes part in a JDT change-method-signature refactoring by building edits to Twist scenario
 * files that use the changed method as a step. createChange saves all scenarios and works out the
 * new phrase, either one stored in the plugin or one built from the refactoring arguments. It then
 * hands off to the static replaceStrategy, which is SEARCH_AND_REPLACE unless replaced. That path
 * text-searches scenarios for the step, filters the matches with a WorkflowStepMatcher, and parses
 * each file into a Scenario that records ReplaceEdits. The edits are gathered per file into a
 * TextFileChange, and a RefreshUIChange is appended after them. searchAndReplacePrecondition
 * reuses the same path with parameters chosen per match.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.parser.SimpleListItemParser;
import com.thoughtworks.twist.core.refactoring.ParametersForRephrase;
import com.thoughtworks.twist.core.refactoring.ParametersForRephraseFromCode;
import com.thoughtworks.twist.core.refactoring.RenameAction;
import com.thoughtworks.twist.core.refactoring.RephrasedSentence;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.ExtractedConceptUIProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.refactoring.participants.ChangeMethodSignatureArguments;
import org.eclipse.jdt.core.refactoring.participants.ChangeMethodSignatureParticipant;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.search.internal.ui.text.FileSearchResult;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

public class TwistChangeMethodSignatureParticipant extends ChangeMethodSignatureParticipant {

    /**
     * Set by initialize. createChange relies on it having been set.
     */
    protected IJavaElement element;

    /**
     * Lets setReplaceStrategy swap how scenario edits are produced.
     */
    public static interface ReplaceStrategy {
        public abstract void replace(TwistChangeMethodSignatureParticipant methodSignatureParticipant, CompositeChange change, RephrasedSentence newPhrase, String oldPhrase, IProject project, TwistQueryParticipant.WorkflowStepMatcher elementMatcher)
                throws CoreException;
    }

    /**
     * Adds nothing, so createChange returns an empty composite change.
     */
    public static final ReplaceStrategy NO_OP = new ReplaceStrategy() {
        @Override
        public void replace(TwistChangeMethodSignatureParticipant methodSignatureParticipant, CompositeChange change, RephrasedSentence newPhrase, String oldPhrase, IProject project, TwistQueryParticipant.WorkflowStepMatcher elementMatcher) {
        }
    };

    public static final ReplaceStrategy SEARCH_AND_REPLACE = new ReplaceStrategy() {
        @Override
        public void replace(TwistChangeMethodSignatureParticipant methodSignatureParticipant, CompositeChange change, RephrasedSentence newPhrase, String oldPhrase, IProject project, TwistQueryParticipant.WorkflowStepMatcher elementMatcher) throws CoreException {

            methodSignatureParticipant.searchAndReplace(change, newPhrase, oldPhrase, project, elementMatcher);
        }
    };

    /**
     * Static, so a strategy set through setReplaceStrategy applies to every instance.
     */
    private static ReplaceStrategy replaceStrategy = SEARCH_AND_REPLACE;

    @Override
    public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException {
        // Reports an empty (OK) status without running any check.
        return new RefactoringStatus();
    }

    @Override
    public String getName() {
        return "Twist Change Method Signature Participant";
    }

    @Override
    public boolean initialize(Object element) {
        // Returning false tells the refactoring framework not to use this participant for a
        // non-Java element.
        if (element instanceof IJavaElement) {
            this.element = (IJavaElement) element;
            return true;
        }
        return false;
    }

    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException {
        CompositeChange change = new CompositeChange("Scenarios");
        // replaceAllMatchesInFile parses files from their disk location, so unsaved editor text
        // would otherwise be missed.
        TwistCorePlugin.getDefault().saveAllScenarios();
        // The old step text is derived from the element. The JavaElementMatcher limits edits to
        // matches that refer to this element.
        replaceStrategy.replace(this, change, newName(TwistCorePlugin.getDefault().getNewPhrase()), TwistQueryParticipant.deriveWorkflowStep(element), element.getJavaProject().getProject(),
                new TwistQueryParticipant.JavaElementMatcher(element));
        return change;
    }

    public Change searchAndReplace(CompositeChange change, RephrasedSentence newSentence, String workflowStep, IProject iProject, TwistQueryParticipant.WorkflowStepMatcher javaElementMatcher)
            throws CoreException {
        TwistQueryParticipant queryParticipant = new TwistQueryParticipant();
        Language language = TwistCorePlugin.getDefault().languageFor(iProject);
        // Normalises the step through its method-name form, then converts it back with
        // fromElementName to get the text to search for.
        String workflowStepStrippedParameter = language.fromElementName(new SimpleListItem(workflowStep).toMethodNameIn(language));
        FileSearchResult searchResult = queryParticipant.searchInScenarios(workflowStepStrippedParameter, iProject);
        RephrasedSentence parameters = newSentence;
        // Every match in every file receives this same RephrasedSentence.
        SimpleParameterStrategy simpleParameterStrategy = new SimpleParameterStrategy(parameters);
        return replaceInSearchResults(change, queryParticipant, searchResult, simpleParameterStrategy, javaElementMatcher);
    }

    private Change replaceInSearchResults(CompositeChange change, TwistQueryParticipant queryParticipant, FileSearchResult searchResult, ParamterStrategy parameterStrategy,
            TwistQueryParticipant.WorkflowStepMatcher elementMatcher) {
        // Each search-result element is treated as an IFile, and its matches are filtered by the
        // matcher before editing.
        for (Object searchResultElement : searchResult.getElements()) {
            IFile resource = (IFile) searchResultElement;
            List<Match> matches = queryParticipant.filterMatches(elementMatcher, searchResult.getMatches(searchResultElement));
            replaceAllMatchesInFile(change, parameterStrategy, resource, matches);
        }

        // Added after all file changes, so it comes last among the children.
        change.add(new RefreshUIChange());
        return change;
    }

    private void replaceAllMatchesInFile(CompositeChange change, ParamterStrategy parameterStrategy, IFile resource, List<Match> matches) {
        // One RenameEdit per file collects all that file's replacements into a single
        // MultiTextEdit.
        RenameEdit renameOperation = new RenameEdit();
        Scenario scenario = new ScenarioParser().parse(new File(resource.getLocation().toOSString()), new ExtractedConceptUIProvider(resource.getProject()));
        Language language = TwistCorePlugin.getDefault().languageFor(resource.getProject());

        for (Match match : matches) {
            // renameOperation is handed to the scenario as the RenameAction that records the edits
            // for this match.
            scenario.rename(match.getOffset(), renameOperation, language, parameterStrategy.getParameters(scenario, match));
        }

        // Files that end up with no edits contribute no TextFileChange.
        renameOperation.populateChange(change, resource);
    }

    /**
     * A phrase stored in the plugin wins and is cleared after use, so it applies to one
     * refactoring only. Otherwise the phrase is built from the new parameter list. A parameter
     * with old index -1 is new and contributes its default value, while an existing one
     * contributes its name. For old (a, b) and new (b, c with default "x"), this gives parameters
     * [b, "x"] and oldIndices [1, -1].
     */
    protected RephrasedSentence newName(RephrasedSentence newPhrase) {
        if (newPhrase == null) {
            List<String> parameters = new ArrayList<String>();
            List<Integer> oldIndices = new ArrayList<Integer>();
            for (ChangeMethodSignatureArguments.Parameter parameter : getArguments().getNewParameters()) {
                String value;
                if (parameter.getOldIndex() == -1)
                    value = parameter.getDefaultValue();
                else
                    value = parameter.getName();
                parameters.add(value);
                oldIndices.add(parameter.getOldIndex());
            }
            return new ParametersForRephraseFromCode(getArguments().getNewName(), parameters, oldIndices);
        } else {
            TwistCorePlugin.getDefault().setNewPhrase(null);
            return newPhrase;
        }
    }

    /**
     * Static setter, so it changes the strategy for all later createChange calls.
     */
    public static void setReplaceStrategy(ReplaceStrategy replaceStrategy) {
        TwistChangeMethodSignatureParticipant.replaceStrategy = replaceStrategy;
    }

    /**
     * Like searchAndReplace, but for a precondition step. When isPreconditionOverloaded is true,
     * each match gets parameters built from its own text instead of a shared set.
     */
    public Change searchAndReplacePrecondition(CompositeChange compositeChange, RephraseResult result, String preconditionName, IProject project, TwistQueryParticipant.WorkflowStepMatcher referenceMatcher,
            boolean isPreconditionOverloaded) {
        TwistQueryParticipant queryParticipant = new TwistQueryParticipant();
        Language language = TwistCorePlugin.getDefault().languageFor(project);
        String preconditionStrippedParameter = language.fromElementName(new SimpleListItem(preconditionName).toMethodNameIn(language));
        FileSearchResult searchResult = queryParticipant.searchInScenarios(preconditionStrippedParameter, project);
        PreconditionParameterStrategy parameterStrategy = new PreconditionParameterStrategy(result, isPreconditionOverloaded);
        return replaceInSearchResults(compositeChange, queryParticipant, searchResult, parameterStrategy, referenceMatcher);
    }

    private static class RenameEdit implements RenameAction {

        /**
         * Children of a MultiTextEdit must not overlap; addChild rejects an edit that overlaps one
         * already added.
         */
        private final MultiTextEdit textEdit = new MultiTextEdit();

        @Override
        public void rename(int actualOffset, int length, String oldName, String newName) {
            // Replaces length characters at actualOffset with newName.
            textEdit.addChild(new ReplaceEdit(actualOffset, length, newName));
        }

        public void populateChange(CompositeChange change, IFile resource) {
            if (textEdit.hasChildren()) {
                TextFileChange textFileChange = new TextFileChange(resource.getName(), resource);
                textFileChange.setEdit(textEdit);
                change.add(textFileChange);
            }
        }
    }

    /**
     * Supplies the RephrasedSentence to apply at one match of a scenario.
     */
    private interface ParamterStrategy {
        public RephrasedSentence getParameters(Scenario scenario, Match match);
    }

    private class SimpleParameterStrategy implements ParamterStrategy {
        private final RephrasedSentence parameters;

        public SimpleParameterStrategy(RephrasedSentence parameters) {
            this.parameters = parameters;
        }

        @Override
        public RephrasedSentence getParameters(Scenario scenario, Match match) {
            return parameters;
        }
    }

    private class PreconditionParameterStrategy implements ParamterStrategy {
        private final RephraseResult result;
        private final Boolean isOverloaded;

        public PreconditionParameterStrategy(RephraseResult result, Boolean isOverloaded) {
            this.result = result;
            this.isOverloaded = isOverloaded;
        }

        @Override
        public RephrasedSentence getParameters(Scenario scenario, Match match) {
            // Overloaded preconditions are renamed while keeping each match's own parameters;
            // otherwise the shared result.parameters is used for every match.
            return isOverloaded ? getParametersForRenameOnly(scenario, match) : result.parameters;
        }

        private RephrasedSentence getParametersForRenameOnly(Scenario scenario, Match match) {
            String oldSentence = scenario.renameableText(match.getOffset());
            // Uses the new sentence with indices that keep all parameters present in the match's
            // current text, and passes null as the third argument.
            return new ParametersForRephrase(result.newSentence, getIndicesForParametersPresent(oldSentence), null);
        }

        private List<Integer> getIndicesForParametersPresent(String oldSentence) {
            // The indices are 0 to n-1 in order, so an old sentence with two parameters gives [0,
            // 1], and one with none gives an empty list.
            List<Parameter> parameters = new SimpleListItemParser().parseSimpleListItem(oldSentence).collect(Parameter.class);
            List<Integer> indices = new ArrayList<Integer>();
            for (int i = 0; i < parameters.size(); i++) {
                indices.add(i);
            }
            return indices;
        }
    }
}
