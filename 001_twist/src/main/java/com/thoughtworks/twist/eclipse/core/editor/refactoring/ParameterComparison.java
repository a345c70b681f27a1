/*
 * Compares an old parameter list with a new one using Parameter equality. parameterOrderChange
 * gives, for each new parameter in order, its index in the old list, or -1 if it is new. For old
 * a,b,c and new c,a,d, it gives 2,0,-1. parameterInformations gives Existing(c, old 2, new 0),
 * Existing(a, 0, 1), Added(d, 2), then Removed(b, 1).
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.refactoring.ParameterInformation;

import java.util.ArrayList;
import java.util.List;

class ParameterComparison {
    private List<Parameter> parameters;

    public ParameterComparison(List<Parameter> parameters) {
        this.parameters = parameters;
    }

    public List<Integer> parameterOrderChange(ParameterComparison newParameters) {
        List<Integer> indicies = new ArrayList<Integer>();
        for (Parameter parameter : newParameters.parameters) {
            indicies.add(parameters.indexOf(parameter));
        }
        return indicies;
    }

    public List<ParameterInformation> parameterInformations(ParameterComparison newParameters) {
        List<ParameterInformation> info = new ArrayList<ParameterInformation>();
        addParametersInformationInNewParameters(info, newParameters.parameters);
        // Removed entries always follow all new-list entries, in the order of the old list.
        markUnpresentParametersAsRemoved(info, newParameters.parameters);
        return info;
    }

    private void addParametersInformationInNewParameters(List<ParameterInformation> info, List<Parameter> newParameters) {
        int counter = 0;
        for (Parameter parameter : newParameters) {
            // Each parameter is looked up by equals. If equal parameters repeat, indexOf gives the
            // first old position for each of them.
            if (parameters.contains(parameter))
                info.add(new ExistingParameterInformation(parameter.visibleText(), parameters.indexOf(parameter), counter));
                else
                    info.add(new AddedParameterInformation(parameter.visibleText(), counter));
            counter++;
        }
    }

    private void markUnpresentParametersAsRemoved(List<ParameterInformation> info, List<Parameter> newParameters) {
        for (Parameter parameter : parameters) {
            if (!newParameters.contains(parameter))
                info.add(new RemovedParameterInformation(parameter.visibleText(), parameters.indexOf(parameter)));
        }
    }
}
