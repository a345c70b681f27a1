/*
 * A dropdown action that opens a dialog for reordering the current scenario's preconditions,
 * starting at the selected one. A new order is written back to the scenario, and the editor then
 * saves and refreshes; an order that has not changed leaves everything as it was.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.PreconditionReorderDialog;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.DropdownAction;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class ReorderPreconditionsAction implements DropdownAction {

	private final Editor editor;
	private final Precondition selectedPrecondition;

	public ReorderPreconditionsAction(Editor editor, Precondition selectedPrecondition) {
		this.editor = editor;
		this.selectedPrecondition = selectedPrecondition;
	}

	public String getLabel() {
		return "Reorder";
	}

	public int accelerator() {
		// SWT.MOD1 is Ctrl on most platforms and Command on macOS, so this binds Ctrl/Cmd+R.
		return 'r' | SWT.MOD1;
	}

	public void execute() {
		try {
			Scenario scenario = editor.getScenario();
			List<Precondition> preconditions = scenario.preconditions();
			// Returns quietly when there is nothing to reorder or the selected precondition is not
			// in the scenario's list.
			if (preconditions.isEmpty()) {
				return;
			}
			if (preconditions.indexOf(selectedPrecondition) == -1) {
				return;
			}
			PreconditionReorderDialog preconditionReorderDialog = new PreconditionReorderDialog(Display.getDefault().getActiveShell(), preconditions, selectedPrecondition);
			List<Precondition> newPreconditionOrder = preconditionReorderDialog.open();
			// List equality compares elements in order, so only a real change of order goes on to
			// reorderPreconditions and saveAndRefresh.
			if (preconditions.equals(newPreconditionOrder)) {
				return;
			}
			scenario.reorderPreconditions(newPreconditionOrder);
			editor.saveAndRefresh();
		} catch (Exception e) {
			System.err.println("Error occured while reordering contexts. Reorder unsuccessful.");
			e.printStackTrace();
		}
	}

	public boolean isEnabled() {
		// Enabled only when there are two or more preconditions.
		if (editor.getScenario().preconditions().size() > 1) {
			return true;
		}
		return false;
	}

}
