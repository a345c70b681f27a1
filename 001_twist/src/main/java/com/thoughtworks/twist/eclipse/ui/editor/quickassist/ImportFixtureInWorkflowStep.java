/*
 * A scenario change that imports one fixture into the list that holds a referenced list item and
 * remembers how to reverse it. run asks the list to import the fixture. If that returns true, the
 * undo is a RemoveFixtureAction for the same list and fixture; otherwise the undo does nothing.
 */
package com.thoughtworks.twist.eclipse.ui.editor.quickassist;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.ScenarioModificationAction;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.resolver.ListItemReference;

import org.eclipse.core.resources.IFile;

public class ImportFixtureInWorkflowStep implements ScenarioModificationAction {
    private final ListItemReference<IFile> listItemReference;
    private final Fixture                  fixture;
    /**
     * Null until run has been called; after that it is never null.
     */
    private ScenarioModificationAction     undoAction;
    private final Language                 language;

    public ImportFixtureInWorkflowStep(ListItemReference<IFile> listItemReference, Fixture fixture, Language language) {
        this.listItemReference = listItemReference;
        this.fixture = fixture;
        this.language = language;
    }

    public void run(Scenario scenario) {
        // The undo removes the fixture only when importFixture returned true; a false result
        // leaves an undo that changes nothing.
        if (list().importFixture(fixture, scenario, language)) {
            undoAction = new ImportFixturesForUnimplementedStepsOperation.RemoveFixtureAction(list(), fixture);
        } else {
            undoAction = new ScenarioModificationAction() {
                public void run(Scenario scenario) {
                    // do nothing
                }
            };
        }
    }

    private List list() {
        // The list is fetched from the reference on every call, so run and the undo both use the
        // list the reference points to at that moment.
        return listItemReference.getList();
    }

    public ScenarioModificationAction undoAction() {
        return undoAction;
    }
    
    public interface UndoActionCreator {
    }
}
