/*
 * Supplies the dropdown actions for a fragment and handles editor key strokes; NULL is a no-op
 * instance that returns a new empty list and ignores every key stroke.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets;

import com.thoughtworks.twist.core.fragments.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.bindings.keys.KeyStroke;

public interface ActionFactory<T extends Fragment> {
	static ActionFactory NULL = new ActionFactory() {
		public java.util.List<DropdownAction> createDropdownActions(Fragment toApplyOn) {
			return new ArrayList<DropdownAction>();
		}

		public void performEditorAction(KeyStroke keyStroke) {
		}
	};

	List<DropdownAction> createDropdownActions(T toApplyOn);

	void performEditorAction(KeyStroke keyStroke);
}
