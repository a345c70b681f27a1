package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.refactoring.ParametersForRephrase;
import com.thoughtworks.twist.core.refactoring.RephrasedSentence;

import java.util.List;

import org.eclipse.swt.custom.StyledText;

/**
 * Rephrasing a workflow step: the parameters of the step can be added, removed or moved, and the
 * step's method changes with them.
 */
public class RephraseWorkflowStepStrategy implements RenameDialogStrategy {
	private final Language language;

	public RephraseWorkflowStepStrategy(Language language) {
		this.language = language;
	}

	/**
	 * Compares the parameters of the old sentence with those of the new, so the rephrase knows how
	 * each old parameter moves and how many parameters the step takes afterwards.
	 */
	public RephrasedSentence dialogResult(String newName, String oldName) {
		// The old list is the receiver of both comparisons, so the order change and the parameter
		// information read from old to new.
		ParameterComparison oldParameters = new ParameterComparison(new SimpleListItem(oldName).parameters());
		List<Parameter> newParameterList = new SimpleListItem(newName).parameters();
		ParameterComparison newParameters = new ParameterComparison(newParameterList);
		// The count passed last is the new sentence's parameter count.
		return new ParametersForRephrase(newName, oldParameters.parameterOrderChange(newParameters), oldParameters.parameterInformations(newParameters),
				newParameterList.size());
	}

	public DialogSentence dialogSentence(StyledText nameText) {
		return new WorkflowStepDialogSentence(nameText);
	}

	public RenameDialogValidation validation() {
		return new WorkflowStepRephraseValidation(language);
	}
}
