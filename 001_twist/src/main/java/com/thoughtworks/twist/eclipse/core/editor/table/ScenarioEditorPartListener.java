/*
 * Keeps one cell-editor Text registered with the workbench focus service only while its scenario
 * editor is active or brought to top. Activation events re-register it under the given id,
 * deactivation and closing drop it, and events for any other part are ignored.
 */
package com.thoughtworks.twist.eclipse.core.editor.table;

import com.thoughtworks.twist.eclipse.core.editor.Editor;

import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.swt.IFocusService;

public final class ScenarioEditorPartListener implements IPartListener {
	private final Text text;
	private final IFocusService service;
	private final Editor scenarioEditor;
	private final String editorId;

	public ScenarioEditorPartListener(Text text, IFocusService service, Editor scenarioEditor,String editorId) {
		this.text = text;
		this.service = service;
		this.scenarioEditor = scenarioEditor;
		this.editorId = editorId;
	}

	public void partActivated(IWorkbenchPart part) {
		// Removing before adding leaves exactly one registration for the Text, even when the
		// activate and bring-to-top events both fire.
		if (part.equals(scenarioEditor)) {
			service.removeFocusTracker(text);
			service.addFocusTracker(text,editorId);
		}
	}

	public void partBroughtToTop(IWorkbenchPart part) {
		if (part.equals(scenarioEditor)) {
			service.removeFocusTracker(text);
			service.addFocusTracker(text,editorId);
		}
	}

	public void partClosed(IWorkbenchPart part) {
		if (part.equals(scenarioEditor)) {
			service.removeFocusTracker(text);
		}
	}

	public void partDeactivated(IWorkbenchPart part) {
		if (part.equals(scenarioEditor)) {
			service.removeFocusTracker(text);
		}
	}

	public void partOpened(IWorkbenchPart part) {
	}

}
