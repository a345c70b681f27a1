/*
 * Validates the scenarios of one file and turns the problems found into workspace markers through
 * a ResourceMarker bound to that file. createProblemMarkers collects problems from every scenario
 * into one ProblemModel, setting the model's index to each scenario's selected index before
 * validating it. It then replaces the file's markers in a single call. The package-private
 * constructor is used by MarkerManager, which keeps one instance per file.
 */
package com.thoughtworks.twist.eclipse.core.editor.problems;

import com.thoughtworks.twist.core.Problem;
import com.thoughtworks.twist.core.ProblemModel;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.execution.ScenarioCollection;
import com.thoughtworks.twist.core.validation.ValidationModel;
import com.thoughtworks.twist.eclipse.core.Disposable;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;

public class MarkerCreator implements Disposable {

    private RuntimeLanguage runtime = null;
    private ResourceMarker resourceMarker;
    private ValidationModel validationModel;

    MarkerCreator(IFile resource, RuntimeLanguage runtime, ValidationModel validationModel) {
        this.runtime = runtime;
        this.resourceMarker = new ResourceMarker(resource);
        this.validationModel = validationModel;
    }

    public void clearMarkers() {
        this.resourceMarker.clearMarkers();
    }

    public void validate(Scenario scenario, ProblemModel model) {
        scenario.validate(runtime, validationModel, model);
    }

    public void markResources(ProblemModel model) {
        // Hands over a new list copy because ResourceMarker keeps the list it receives and later
        // clears it in place.
        this.resourceMarker.markResources(new ArrayList<Problem>(model.problems()));
    }

    public int problemCount() {
        return this.resourceMarker.problemCount();
    }

    public void dispose() {
        // Disposing removes the file's markers and resets the problem count, the same as
        // clearMarkers.
        this.resourceMarker.clearMarkers();
    }

    public void createProblemMarkers(ScenarioCollection scenarioCollection) {
        ProblemModel model = new ProblemModel();
        for (Scenario scenario : scenarioCollection.scenarios()) {
            model.setIndex(scenario.getSelectedIndex());
            validate(scenario, model);
        }
        markResources(model);
    }

}
