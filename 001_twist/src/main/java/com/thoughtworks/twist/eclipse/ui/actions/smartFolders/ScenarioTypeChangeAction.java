/*
 * Toggles the execution type of scenarios selected in the saved-filters view and keeps the
 * action's label in step with that type. init wraps the view in a delegate that run and
 * selectionChanged both use, so init must come first. Each selection change and each completed
 * toggle re-derives the files' type through a callback, which sets the label and the modification
 * that the next run will apply.
 */
package com.thoughtworks.twist.eclipse.ui.actions.smartFolders;

import com.thoughtworks.twist.core.ScenarioModificationAction;
import com.thoughtworks.twist.eclipse.ui.views.actions.ScenarioExecutionMode;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFiltersView;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.ScenarioTypeCallback;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions.SavedFilterViewActionDelegate;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ScenarioTypeChangeAction extends Action implements IViewActionDelegate {

	private SavedFilterViewActionDelegate delegate;
	protected ScenarioModificationAction scenarioTypeAction;

	public void init(IViewPart view) {
		delegate = new SavedFilterViewActionDelegate((SavedFiltersView) view);
	}

	public void run(final IAction action) {
		if (delegate.isSelectionValid()) {
			delegate.modifyScenarioType(scenarioTypeAction);
			enableActionBasedOnType(action);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		delegate.handleSelectionChanged(action, selection);
		enableActionBasedOnType(action);
	}

	/**
	 * A mixed selection only disables the action; a manual or automated selection sets the
	 * opposite mark as both the label and the pending modification.
	 */
	private void enableActionBasedOnType(final IAction action) {
		delegate.deriveFilesType(new ScenarioTypeCallback() {

			public void mixed() {
				action.setEnabled(false);
			}

			public void manual() {
				action.setText("Mark as Automated");
				scenarioTypeAction = ScenarioModificationAction.MARK_AS_AUTOMATED;
			}

			public ScenarioExecutionMode getMode() {
				return null;
			}

			public void automated() {
				action.setText("Mark as Manual");
				scenarioTypeAction = ScenarioModificationAction.MARK_AS_MANUAL;
			}
		});
	}
}
