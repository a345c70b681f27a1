package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.refactoring.ParametersForRephrase;
import com.thoughtworks.twist.core.refactoring.RephrasedSentence;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions.PreconditonRephraseElementProvider;

import java.util.List;

import org.eclipse.swt.custom.StyledText;

/**
 * Rephrasing a context: its class is renamed, and its parameters, which setUp and tearDown take,
 * can be removed or moved, but not when the context is overloaded.
 */
public class RephrasePreconditionDialogStrategy implements RenameDialogStrategy {
	private final Language language;
	private final PreconditonRephraseElementProvider elementProvider;
	private final boolean overloaded;

	public RephrasePreconditionDialogStrategy(Language language, PreconditonRephraseElementProvider elementProvider) {
		this.language = language;
		this.elementProvider = elementProvider;
		// Worked out once, when the strategy is built; editing in the dialog does not change it.
		this.overloaded = new PreconditionRephraseUtil(elementProvider).isPreconditionOverloaded();
	}

	public RephrasedSentence dialogResult(String newName, String oldName) {
		ParameterComparison oldParameters = new ParameterComparison(new SimpleListItem(oldName).parameters());
		List<Parameter> newParameterList = new SimpleListItem(newName).parameters();
		ParameterComparison newParameters = new ParameterComparison(newParameterList);
		// The old parameters are compared with the new ones to give the order change and each
		// parameter's fate, along with the new count.
		return new ParametersForRephrase(newName, oldParameters.parameterOrderChange(newParameters), oldParameters.parameterInformations(newParameters),
				newParameterList.size());
	}

	public DialogSentence dialogSentence(StyledText nameText) {
		// An overloaded context gets its own rules for editing the sentence.
		return overloaded ? new PreconditionDialogSentenceForOverloadedContext(nameText) : new PreconditionDialogSentence(nameText);
	}

	public RenameDialogValidation validation() {
		return new PreconditionRephraseValidation(language, elementProvider, overloaded);
	}
}
