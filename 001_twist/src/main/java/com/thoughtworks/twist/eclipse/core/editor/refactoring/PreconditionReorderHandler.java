/*
 * Keeps the working order of preconditions as a list of their visible texts and tells a
 * ReorderCallbacks view what to redraw and which arrow buttons to enable. Each move swaps two
 * adjacent texts, then updates the button state for the destination row and has the view redraw.
 * getNewOrder maps the texts back to Precondition objects by the first text match, or returns the
 * original list untouched when OK was not pressed.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.fragments.Precondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreconditionReorderHandler {
	private final List<Precondition> initialOrder;
	private String selectedPreconditionText;
	/**
	 * Holds texts, not objects, so two preconditions with the same visible text both map back to
	 * the first of them in getNewOrder.
	 */
	private List<String> preconditionsTexts = new ArrayList<String>();
	private final ReorderCallbacks callback;

	public PreconditionReorderHandler(List<Precondition> preconditions,
			Precondition selectedPrecondition, ReorderCallbacks callback) {
		initialOrder = preconditions;
		this.callback = callback;
		selectedPreconditionText = selectedPrecondition.visibleText();
		createPreconditionTextList();
		// Sets the arrow state for the initial selection; if its text is not in the list, indexOf
		// gives -1, which normally falls through to enabling both arrows.
		checkDisablingOfButtons(preconditionsTexts
				.indexOf(selectedPreconditionText));
	}

	private void createPreconditionTextList() {
		for (Precondition precondition : initialOrder) {
			preconditionsTexts.add(precondition.visibleText());
		}
	}

	public List<Precondition> getNewOrder(boolean okPressed) {
		if (!okPressed) {
			return initialOrder;
		}
		ArrayList<Precondition> reorderedList = new ArrayList<Precondition>();
		for (String preconditionText : preconditionsTexts) {
			reorderedList.add(getPreconditionFromText(preconditionText));
		}
		return reorderedList;
	}

	private Precondition getPreconditionFromText(String preconditionText) {
		for (Precondition precondition : initialOrder) {
			if (precondition.visibleText().equals(preconditionText)) {
				return precondition;
			}
		}
		// Reached only when no precondition in the original list has the given text.
		return null;
	}

	public void selectionChanged(int index) {
		selectedPreconditionText = preconditionsTexts.get(index);
		checkDisablingOfButtons(index);
	}

	public void moveUp(int index) {
		if (index == -1) {
			return;
		}
		// Row 0 cannot move up, so the only effect is disabling the up arrow.
		if (index == 0) {
			callback.disableUpButton();
			return;
		}
		int toIndex = index - 1;
		// The button state follows the destination row: moving row 1 up in a list of three gives
		// 0, which disables up and enables down.
		checkDisablingOfButtons(toIndex);
		reorderPreconditionTexts(index, toIndex);
		callback.drawTable(preconditionsTexts, toIndex);
	}

	public void moveDown(int index) {
		if (index == -1) {
			return;
		}
		// At or past the last row nothing moves; with one item, index 0 is already the last.
		if (index >= preconditionsTexts.size() - 1) {
			callback.disableDownButton();
			return;
		}
		int toIndex = index + 1;
		checkDisablingOfButtons(toIndex);
		reorderPreconditionTexts(index, toIndex);
		callback.drawTable(preconditionsTexts, toIndex);
	}

	private void reorderPreconditionTexts(int fromIndex, int toIndex) {
		Collections.swap(preconditionsTexts, fromIndex, toIndex);
	}

	private void checkDisablingOfButtons(int index) {
		// With a single item, index 0 matches this branch first, so down stays enabled until a
		// moveDown call disables it.
		if (index == 0) {
			firstItemSelected();
			return;
		}
		if (index == preconditionsTexts.size() - 1) {
			lastPreconditionSelected();
			return;
		}
		enableButtons();
	}

	private void enableButtons() {
		callback.enableDownButton();
		callback.enableUpButton();
	}

	private void lastPreconditionSelected() {
		callback.enableUpButton();
		callback.disableDownButton();
	}

	private void firstItemSelected() {
		callback.disableUpButton();
		callback.enableDownButton();
	}

	public static interface ReorderCallbacks {

		void disableDownButton();

		void enableUpButton();

		void enableDownButton();

		void disableUpButton();

		void drawTable(List<String> preconditionsTexts, int index);

	}
}
