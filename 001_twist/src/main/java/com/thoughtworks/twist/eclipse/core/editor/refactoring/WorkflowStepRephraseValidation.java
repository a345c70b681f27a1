/*
 * Validates a rephrased workflow step with two checks that report to the same handler: the rename
 * rules compare the old and new sentences, then the workflow-step rules check the new sentence
 * alone.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.execution.Language;

public class WorkflowStepRephraseValidation implements RenameDialogValidation {

    private RenameValidation renameValidation;
    private WorkflowStepValidation workflowStepValidation;

    public WorkflowStepRephraseValidation(Language language) {
        this.renameValidation = new RenameValidation(language);
        this.workflowStepValidation = new WorkflowStepValidation(language);
    }

    public void validateName(String oldSentence, String newSentence, ValidationHandler validationStatus) {
        renameValidation.validateName(oldSentence, newSentence, validationStatus);
        workflowStepValidation.validateName(newSentence, validationStatus);
    }

}
