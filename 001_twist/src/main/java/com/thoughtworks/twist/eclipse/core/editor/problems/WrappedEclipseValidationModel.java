/*
 * Wraps another ValidationModel, passing most calls through but filtering what the listener hears
 * during list-item validation. validateListItem gives the real model a relay listener. The relay
 * forwards circular references, invalid or missing list items, unimplemented workflows and missing
 * workflow titles. It routes invalid parameters through the configured
 * NonMatchingParametersStrategy and drops all precondition and table callbacks.
 * validatePrecondition does nothing, so no precondition problem is reported through this model.
 * isValid and validateWorkflowTitle delegate directly.
 */
package com.thoughtworks.twist.eclipse.core.editor.problems;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.ValidationListener;
import com.thoughtworks.twist.core.execution.Fixtures;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.CircularListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.validation.ValidationModel;
import com.thoughtworks.twist.eclipse.core.editor.problems.ParameterMatchingStrategy.NonMatchingParametersStrategy;

public class WrappedEclipseValidationModel implements ValidationModel {

    private final ValidationModel actualModel;
    private final NonMatchingParametersStrategy strategy;

    public WrappedEclipseValidationModel(ValidationModel actualModel, NonMatchingParametersStrategy strategy) {
        this.actualModel = actualModel;
        this.strategy = strategy;
    }

    public boolean isValid(ListItem listItem, Fixture fixture, RuntimeLanguage runtime) {
        return actualModel.isValid(listItem, fixture, runtime);
    }

    public void validateListItem(RuntimeLanguage runtime, Fixtures fixtures, SimpleListItem listItem, final ValidationListener listener, int rowIndex, int startCharOffset) {
        // The relay's own rowIndex and startCharOffset parameters shadow the outer ones, so
        // positions reported by the real model are passed on exactly as given.
        actualModel.validateListItem(runtime, fixtures, listItem, new ValidationListener() {
            public void circularReferenceFound(int rowIndex, int startCharOffset, CircularListItem cycle) {
                listener.circularReferenceFound(rowIndex, startCharOffset, cycle);
            }

            public void invalidListItem(int rowIndex, int startCharOffset, ListItem listItem) {
                listener.invalidListItem(rowIndex, startCharOffset, listItem);
            }

            public void invalidParameter(int rowIndex, int startCharOffset, Parameter p) {
                // With CONCEPT_STRATEGY the mismatch is discarded; with SCENARIO_STRATEGY it
                // reaches the listener unchanged.
                strategy.invalidParameter(listener, rowIndex, startCharOffset, p);
            }

            // Precondition and table callbacks are swallowed, so the outer listener never receives
            // them from this path.
            public void invalidPrecondition(int rowIndex, int startCharOffset, Precondition precondition) {
            }

            public void invalidTable(String message, String row) {
            }

            public void listItemNotFound(int rowIndex, int startCharOffset, ListItem listItem) {
                listener.listItemNotFound(rowIndex, startCharOffset, listItem);
            }

            public void preconditionMethodsMissing(int rowIndex, int startCharOffset, Precondition precondition) {
            }

            public void preconditionNotFound(int rowIndex, int startCharOffset, Precondition precondition) {
            }

            public void unimplementedWorkflow(int rowIndex, int startCharOffset, Fixture fixture) {
                listener.unimplementedWorkflow(rowIndex, startCharOffset, fixture);
            }

            public void workflowTitleNotPresent(int rowIndex, int startCharOffset, ListItem listItem) {
                listener.workflowTitleNotPresent(rowIndex, startCharOffset, listItem);
            }
        }, rowIndex, startCharOffset);
    }

    public void validatePrecondition(Precondition precondition, RuntimeLanguage runtime, Fixture fixture, final ValidationListener listener, int rowIndex, int startCharOffset) {
    }

    public void validateWorkflowTitle(RuntimeLanguage runtime, Fixture fixture, ValidationListener listener, int rowIndex, int startCharOffset) {
        // Uses the caller's listener directly, so workflow-title problems on this path are not
        // filtered.
        actualModel.validateWorkflowTitle(runtime, fixture, listener, rowIndex, startCharOffset);
    }

}
