/*
 * Builds the dropdown actions for one precondition, in a fixed order: delete, create, navigate,
 * rephrase and reorder. Create is skipped for manual scenarios. Navigate comes from the language
 * action factory chosen for the editor's project and runtime language. Every candidate passes
 * through add, which keeps only actions that report themselves enabled. The nested delete action
 * removes the precondition from the editor's scenario.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions;

import com.thoughtworks.twist.core.IHavePreconditions;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.language.LanguageActionFactory;
import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.DefaultActionFactory;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.DropdownAction;

import java.util.ArrayList;
import java.util.List;

public final class PreconditionActionFactory extends DefaultActionFactory<Precondition> {

	public PreconditionActionFactory(Editor editor) {
		super(editor);
	}
	
	@Override
	public List<DropdownAction> createDropdownActions(Precondition toApplyOn) {
		List<DropdownAction> actions = new ArrayList<DropdownAction>();
		add(actions, new DeletePreconditionAction(toApplyOn, editor.getScenario()));
		// Create is never offered when the scenario is manual, even if the validator would enable
		// it.
		if (!editor.getScenario().isManual()) 
			add(actions, new CreatePreconditionAction(editor, (editor.getTextViewer().getDocumentAdapter()), toApplyOn));
		
		// The registry picks the action factory from the project and its runtime language, so what
		// navigation does depends on that language.
		LanguageActionFactory factory = new TwistLanguageRegistry().actionFactoryForProject(editor.getProject(),
																							TwistCorePlugin.getDefault().runtimeLanguageFor(editor.getProject()));
		add(actions, factory.navigateToPreconditionAction(editor, toApplyOn));
		add(actions, new RephrasePreconditionAction(editor, toApplyOn));
		add(actions, new ReorderPreconditionsAction(editor, toApplyOn));
		return actions;
	}

	/**
	 * isEnabled is checked once, while the list is built; an action that becomes enabled or
	 * disabled later is not added or removed until the list is built again.
	 */
	private void add(List<DropdownAction> actions, DropdownAction action) {
		if (action.isEnabled())
			actions.add(action);
	}
	
	/**
	 * Always enabled and has no accelerator (0); the '&' in its label marks D as the menu
	 * mnemonic.
	 */
	private static final class DeletePreconditionAction implements DropdownAction {

		private Precondition precondition;
		private IHavePreconditions iHavePreconditions;

		public DeletePreconditionAction(Precondition precondition, IHavePreconditions iHavePreconditions) {
			this.precondition = precondition;
			this.iHavePreconditions = iHavePreconditions;
		}

		@Override
		public int accelerator() {
			return 0;
		}

		@Override
		public void execute() {
			// Removes the precondition from the IHavePreconditions given at construction, which
			// the factory passes as the editor's scenario.
			iHavePreconditions.removePrecondition(precondition);
		}

		@Override
		public String getLabel() {
			return "&Delete";
		}

		@Override
		public boolean isEnabled() {
			return true;
		}
	}
}
