/*
 * Starts background searches for uses of steps or concepts that have no Java implementation. A
 * sentence or concept is turned into a method name in the project's language. That name, the
 * validator, the language and the project form a SearchStepQuery, which the JDT search utility
 * runs in the background.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.search.ConceptValidator;
import com.thoughtworks.twist.core.search.SearchValidator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.ui.search.SearchUtil;

public class FindUnimplementedStepUsageAction {

    private final Language language;
    private final IProject project;

    public FindUnimplementedStepUsageAction(Language language, IProject project) {
        this.language = language;
        this.project = project;
    }

    public void run(Sentence sentence, SearchValidator validator) {
        String methodName = this.language.toMethodName(sentence);
        run(methodName, validator);
    }

    public void run(String methodName, SearchValidator validator) {
        // Returns as soon as the query is queued; hits appear in the search view rather than in a
        // return value.
        SearchUtil.runQueryInBackground(new SearchStepQuery(validator, methodName, language, project));
    }

    public static void findConceptReference(IProject project, Language language, ExtractedListItem listItem) {
        FindUnimplementedStepUsageAction action = new FindUnimplementedStepUsageAction(language, project);
        // Builds a one-off action because the concept search needs no state beyond the project and
        // language.
        action.run(listItem.toMethodNameIn(language), new ConceptValidator(listItem, language));
    }
}
