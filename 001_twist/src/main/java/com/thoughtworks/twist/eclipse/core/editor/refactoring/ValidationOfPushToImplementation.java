/*
 * Holds the result of validating a push-to-implementation step as a refactoring status. It starts
 * as a fatal "Invalid Action" error. pushToImplementation replaces it with an OK status.
 * invalidExtraction and acrossFixtures replace it with a fatal error carrying their message and
 * return false.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.refactoring.ExtractConceptCallback;

import java.util.List;

import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class ValidationOfPushToImplementation extends ExtractConceptCallback {

	private RefactoringStatus status = failureStatus("Invalid Action");

	@Override
	public RefactoringStatus refactoringStatus() {
		return status;
	}

	@Override
	public boolean invalidExtraction(String errorMessage) {
		status = failureStatus(errorMessage);
		return false;
	}

	private RefactoringStatus failureStatus(String errorMessage) {
		return RefactoringStatus.createFatalErrorStatus(errorMessage);
	}

	@Override
	public void pushToImplementation(Fixture fixture, List<ListItem> selectedListItems) {
		status = new RefactoringStatus();
	}

	@Override
	public boolean acrossFixtures(String errorMessage) {
		status = failureStatus(errorMessage);
		return false;
	}

}
