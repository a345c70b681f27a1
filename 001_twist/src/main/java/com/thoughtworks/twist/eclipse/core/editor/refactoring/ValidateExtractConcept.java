/*
 * Records the outcome of an extract-concept check as a refactoring status that the callback
 * methods set. The status starts as a fatal "Invalid Action" error and stays so unless a callback
 * replaces it. Only pushToImplementation makes it OK; both error callbacks store their message as
 * a fatal error.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.refactoring.ExtractConceptCallback;

import java.util.List;

import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public final class ValidateExtractConcept extends ExtractConceptCallback {
    private RefactoringStatus status = failureStatus("Invalid Action");

    public RefactoringStatus refactoringStatus() {
        return status;
    }

    public boolean invalidExtraction(String errorMessage) {
        status = failureStatus(errorMessage);
        return false;
    }

    private RefactoringStatus failureStatus(String errorMessage) {
        return RefactoringStatus.createFatalErrorStatus(errorMessage);
    }

    public void pushToImplementation(Fixture fixture, List<ListItem> selectedListItems) {
        status = new RefactoringStatus();
    }

    public boolean acrossFixtures(String errorMessage) {
        status = failureStatus(errorMessage);
        // Unlike invalidExtraction, this still returns true after recording the error.
        return true;
    }

    public boolean shouldContinueOnHavingConcept() {
        return true;
    }
}
