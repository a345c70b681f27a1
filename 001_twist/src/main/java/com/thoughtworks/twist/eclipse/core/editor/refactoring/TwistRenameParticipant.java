/*
 * Edits Twist scenario and concept files when a Java member is renamed through Eclipse's rename
 * refactoring. createChange saves open scenarios, takes the pending new phrase from the core
 * plugin, and finds the member's references with TwistQueryParticipant. It then turns each
 * filtered hit into replace edits through the scenario's own rename logic. The edits are grouped
 * into one text change per file under a composite change, followed by a UI refresh change. When no
 * phrase is pending, the refactoring's own new name is used instead.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.parser.SimpleListItemParser;
import com.thoughtworks.twist.core.refactoring.ParametersForRenameFromCode;
import com.thoughtworks.twist.core.refactoring.ParametersForRephrase;
import com.thoughtworks.twist.core.refactoring.RenameAction;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IMember;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;
import org.eclipse.search.internal.ui.text.FileSearchResult;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

@SuppressWarnings("restriction")
public class TwistRenameParticipant extends RenameParticipant {

    private IMember element;

    @Override
    public RefactoringStatus checkConditions(IProgressMonitor pm,
            CheckConditionsContext context) {
        return new RefactoringStatus();
    }

    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException {
        // Saves first, so the files match the open editors before they are searched and parsed
        // below.
        TwistCorePlugin.getDefault().saveAllScenarios();
        String newRenameName = getNewName();
        // An empty phrase or a member outside a Twist project yields no change; a null phrase goes
        // on and counts as a rename from code.
        if ("".equals(newRenameName) || changeIsNotInATwistProject())
            return null;
        CompositeChange change= new CompositeChange("Scenarios");
        TwistQueryParticipant queryParticipant = new TwistQueryParticipant();
        FileSearchResult searchResult = queryParticipant.searchInScenarios(this.element);
        for (Object searchResultElement : searchResult.getElements()) {
            this.renameInScenario(queryParticipant, searchResult, newRenameName, searchResultElement, change);
        }

        // Added after all per-file changes, so the composite performs it last.
        change.add(new RefreshUIChange());
        return change;
    }

    private boolean changeIsNotInATwistProject() {
        IProject project = element.getResource().getProject();
        return !TwistWorkspace.isTwistProject(project);
    }

    private void renameInScenario(TwistQueryParticipant queryParticipant,
            FileSearchResult searchResult, String newRenameName,
            Object searchResultElement, CompositeChange change) {
        IFile resource = (IFile) searchResultElement;
        // Only hits that resolve back to the renamed member are rewritten, with at most one
        // precondition hit per file.
        List<Match> matches = queryParticipant.filterMatches(new TwistQueryParticipant.JavaElementMatcher(element), searchResult.getMatches(searchResultElement));
        Scenario scenario = TwistWorkspace.parseScenario(resource);
        Language language = TwistCorePlugin.getDefault().languageFor(resource.getProject());
        RenameEdit renameEdit = new RenameEdit();
        for (Match match : matches) {
        	ParametersForRephrase parameters = deriveParameterPositionsFromNewName(match, newRenameName, scenario);
        	// The scenario computes the new text for the hit and reports it to renameEdit, which
        	// only records edits; nothing is written until the composite change is performed.
        	scenario.rename(match.getOffset(), renameEdit, language, parameters);
        }
        renameEdit.populateChange(change, resource);
    }

    /**
     * Reads the stored phrase and clears it, so one stored phrase serves only one rename.
     */
    private String getNewName() {
        String newRenameName = TwistCorePlugin.getDefault().getNewRenameName();
        TwistCorePlugin.getDefault().setNewRenameName(null);
        return newRenameName;
    }

    @Override
    public String getName() {
        return "Rename in Scenario";
    }
    
    @Override
    public boolean initialize(Object element) {
        // An element that is not an IMember throws ClassCastException; otherwise participation is
        // always accepted.
        this.element = (IMember) element;
        return true;
    }

    
    /**
     * With no pending phrase the refactoring's new name is used; otherwise the phrase is paired
     * with the positions of the parameters the hit already has.
     */
    private ParametersForRephrase deriveParameterPositionsFromNewName(Match match,
    		String newRenameName, Scenario scenario) {
    	if(isRenamedFromCode(newRenameName))
    		return new ParametersForRenameFromCode(getArguments().getNewName());
    	return new ParametersForRephrase(newRenameName, getIndicesOnParametersPresent(match, scenario), null);
    }
    
    private boolean isRenamedFromCode(String newRenameName) {
    	if(newRenameName == null)
            return true;
        return false;
	}

    /**
     * Lists 0 to n-1 for the n parameters in the hit's current text, e.g. two parameters give [0,
     * 1].
     */
    private List<Integer> getIndicesOnParametersPresent(Match match, Scenario scenario) {
    	List<Integer> indicies = new ArrayList<Integer>();
    	List<Parameter> parameters = getExistingParameters(match, scenario);
    	for(int index = 0; index < parameters.size(); index++)
    		indicies.add(index);
		return indicies;
	}
    
    /**
     * Parses the renameable text at the hit's offset as a list item and collects its Parameter
     * fragments; a null match gives none.
     */
    private List<Parameter> getExistingParameters(Match match, Scenario scenario) {
    	if(match == null)
    		return new ArrayList<Parameter>();
		String renameName = scenario.renameableText(match.getOffset());
		return new SimpleListItemParser().parseSimpleListItem(renameName).collect(Parameter.class);
	}
    
    private static class RenameEdit implements RenameAction {

        private final MultiTextEdit textEdit = new MultiTextEdit();

        public void rename(int actualOffset, int length, String oldName, String newName) {
                textEdit.addChild(new ReplaceEdit(actualOffset, length, newName));
        }

        /**
         * A file with no recorded edits adds nothing to the composite change.
         */
        public void populateChange(CompositeChange change, IFile resource) {
            if (textEdit.hasChildren()) {
                TextFileChange textFileChange = new TextFileChange(resource.getName(), resource);
                textFileChange.setEdit(textEdit);
                change.add(textFileChange);
            }
        }

    }

}
