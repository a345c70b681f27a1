/*
 * Gives the extract-concept dialog its result builder, sentence handler and validation.
 * dialogResult compares the parameters of the old and new sentences and packs the order change,
 * parameter details and new parameter count into a ParametersForRephrase. Validation checks the
 * step name, rejects duplicate concepts and rejects parameters absent from the steps being
 * extracted. All three checks always run, so one name can report several failures.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.refactoring.ParametersForRephrase;
import com.thoughtworks.twist.core.refactoring.RephrasedSentence;
import com.thoughtworks.twist.eclipse.core.editor.ExtractedConceptUIProvider;
import com.thoughtworks.twist.eclipse.ui.editor.actions.StepsToExtract;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.custom.StyledText;

public class ExtractConceptDialogStrategy implements RenameDialogStrategy {
	
	private final IProject project;
	private Language language;
	private final StepsToExtract steps;

	public ExtractConceptDialogStrategy(IProject project, Language language, StepsToExtract steps) {
		this.project = project;
		this.language = language;
		this.steps = steps;
	}

	public RephrasedSentence dialogResult(String newName, String oldName) {
		// Both sentences are parsed as list items so their parameters can be compared in order.
		ParameterComparison oldParameters = new ParameterComparison(new SimpleListItem(oldName).parameters());
		List<Parameter> newParamPart = new SimpleListItem(newName).parameters();
		ParameterComparison newParameters = new ParameterComparison(newParamPart);
		// The last argument is the number of parameters in the new sentence.
		return new ParametersForRephrase(newName, oldParameters.parameterOrderChange(newParameters), oldParameters.parameterInformations(newParameters), newParamPart.size());
	}
	
	public DialogSentence dialogSentence(StyledText nameText){
		return new WorkflowStepDialogSentence(nameText);
	}
	
	public RenameDialogValidation validation() {
		return new RenameDialogValidation() {
			public void validateName(String oldSentence, final String newSentence, final ValidationHandler validationStatus) {
				WorkflowStepValidation workflowStepValidation = new WorkflowStepValidation(language);
				workflowStepValidation.validateName(newSentence, validationStatus);
				
				// Runs even if the name check already failed.
				checkDuplicateMethod(newSentence, validationStatus, oldSentence);
				
				steps.validateParameters(newSentence, new ConceptValidationCallback() {
					@Override
					public void invalidParameters( List<String> parameters) {
						// Names are joined with commas, e.g. "[a,b]".
						validationStatus.fail("Parameter(s) not present in step(s) - [" + StringUtils.join(parameters, ",") + "]");
					}					
				});
			}

			private void checkDuplicateMethod(final String newSentence, final ValidationHandler validationStatus, String oldSentence) {
				boolean isSame = newSentence.equals(oldSentence);
				// The concept file name comes from the language's method name for the sentence.
				String newFileName = language.toMethodName(newSentence);
				boolean isSameConceptFile = language.toMethodName(oldSentence).equals(newFileName);
				boolean conceptExists = new ExtractedConceptUIProvider(project).conceptExists(newFileName);
				// Fails on identical text, or when a concept with the new name exists and is not
				// the one being renamed; a new name that maps to the old method name skips the
				// existence check.
				if(isSame || (conceptExists && !isSameConceptFile)){
					validationStatus.fail("Concept already exists");
				}
			}
		};
	}
	
	public interface ConceptValidationCallback {
		public void invalidParameters(List<String> invalidParams);
	}
}
