/*
 * Gathers the list-item steps that fall in a selected range of a scenario and checks a proposed
 * concept sentence against the parameters those steps use. Lines in the range that are not list
 * items are dropped. validateParameters reports, through its callback, the parameter names in the
 * sentence that no selected step has. When all names are found, the callback is never called.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.LinesInRange;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.parser.ExtractedListItemParser;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.ExtractConceptDialogStrategy;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.functors.UniquePredicate;
import org.eclipse.swt.graphics.Point;

public class StepsToExtract {
    /**
     * The list passed to the list constructor is kept as given, and listItems returns that same
     * list.
     */
    private List<ListItem> stepsToExtract;

    public StepsToExtract(Scenario scenario, Point selectedRange) {
        this(deriveSteps(scenario, selectedRange));
    }

    public StepsToExtract(List<ListItem> steps) {
        this.stepsToExtract = steps;
    }

    private static List<ListItem> deriveSteps(Scenario scenario, Point selection) {
        return listItemsIn(scenario, selection);
    }

    private static List<ListItem> listItemsIn(Scenario scenario, Point selection) {
        List<ListItem> listItems = new ArrayList<ListItem>();
        // The point's two values are passed unchanged as the bounds to linesInRange.
        LinesInRange linesInRange = scenario.linesInRange(selection.x, selection.y);
        for (Line line : linesInRange.getLines()) {
            if (line instanceof ListItem)
                listItems.add((ListItem) line);
        }
        return listItems;
    }

    public List<String> asString() {
        List<String> asStringList = new ArrayList<String>();
        for (ListItem listItem : stepsToExtract) {
            asStringList.add(listItem.text());
        }
        return asStringList;
    }

    public void validateParameters(String newSentence,
            ExtractConceptDialogStrategy.ConceptValidationCallback conceptValidationCallback) {
        List<String> conceptParameters = new ExtractedListItemParser().parseExtractedListItem(newSentence).collectText(Parameter.class);
        List<String> parametersInSteps = paramterValuesInStepsToExtract();

        // Each list is filtered in place, keeping only the first occurrence of each name.
        uniquePredicate(conceptParameters);
        uniquePredicate(parametersInSteps);

        @SuppressWarnings("unchecked")
        List<String> invalidParameters = (List<String>) CollectionUtils.subtract(conceptParameters, parametersInSteps);
        if (!invalidParameters.isEmpty())
            conceptValidationCallback.invalidParameters(invalidParameters);
    }

    private void uniquePredicate(List<String> parametersInSteps) {
        CollectionUtils.filter(parametersInSteps, UniquePredicate.getInstance());
    }

    private List<String> paramterValuesInStepsToExtract() {
        List<String> paramsInSteps = new ArrayList<String>();
        for (ListItem step : stepsToExtract) {
            // Returns parameter text, with duplicates kept across steps;
            // parametersInStepsToExtract returns the Parameter objects instead.
            paramsInSteps.addAll(step.parametersAsString());
        }
        return paramsInSteps;
    }

    public List<Parameter> parametersInStepsToExtract() {
        List<Parameter> paramsInSteps = new ArrayList<Parameter>();
        for (ListItem step : stepsToExtract) {
            paramsInSteps.addAll(step.parameters());
        }
        return paramsInSteps;
    }

    public List<ListItem> listItems() {
        return stepsToExtract;
    }
}
