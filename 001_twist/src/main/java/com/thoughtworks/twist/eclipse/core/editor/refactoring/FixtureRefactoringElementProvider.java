/*
 * Tells the rename refactoring which scenario element to work on, using the start of the viewer's
 * current selection. The viewer must be a ScenarioSourceViewer, because the scenario is read
 * through that type.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.refactoring.ParametersForRephrase;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;

import java.util.ArrayList;

import org.eclipse.jface.text.source.ISourceViewer;

public class FixtureRefactoringElementProvider implements RefactoringElementProvider {
    private final ISourceViewer sourceViewer;

    public FixtureRefactoringElementProvider(ISourceViewer sourceViewer) {
        this.sourceViewer =sourceViewer;
    }

    private int actualOffsetOfElement() {
        // Only the start of the selection is used; its length is ignored.
        return sourceViewer.getSelectedRange().x;
    }

    private Scenario scenario() {
        return ((ScenarioSourceViewer)sourceViewer).getScenario();
    }

    public OldName elementToBeRefactored(Language language) {
        Scenario scenario = scenario();
        OldName oldName = new OldName();
        // The OldName is given to rename and then returned, so it carries whatever rename records
        // in it. The rephrase parameters are empty: an empty string and two empty lists.
        scenario.rename(actualOffsetOfElement(), oldName, language, new ParametersForRephrase("", new ArrayList(), new ArrayList()));
        return oldName;
    }

    public Reference referenceOfElementInCode(RuntimeLanguage runtime) {
        Scenario scenario = scenario();
        // Returns the code reference at the selection start for the given runtime.
        return scenario.referenceAt(actualOffsetOfElement(), runtime);
    }

}
