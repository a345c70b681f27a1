/*
 * Tracks whether the scenario editor is executing, being edited or recording, and clears the
 * editor's inline report at the points where old results should disappear. Text changes come in
 * through textChanging and move the mode via edit. notifyExecutionStarted moves it via execute,
 * which clears the report from any mode and lands in EXECUTING.
 */
package com.thoughtworks.twist.eclipse.core.editor.inlinereport;

import com.thoughtworks.twist.eclipse.core.editor.Editor;

import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;

public class EditorExecutionBroadcaster implements TextChangeListener {
	
	public static enum EditorMode {		
		/**
		 * Only the first edit after an execution clears the report; the returned EDITING makes
		 * later edits do nothing.
		 */
		EXECUTING {
			@Override
			public EditorMode edit(Editor editor) {
				this.changeStateAndNotifyObservers(editor);
				return EDITING;
			}
		},
		EDITING {
			@Override
			public EditorMode edit(Editor editor) {
				return EDITING;
			}
		},
		
		/**
		 * Edits during recording neither clear the report nor leave recording mode.
		 */
		RECORDING {
			@Override
			public EditorMode edit(Editor editor) {
				return RECORDING;
			}
		};
		
		public abstract EditorMode edit(Editor editor);
		
		public EditorMode execute(Editor editor) {
			changeStateAndNotifyObservers(editor);
			return EXECUTING;
		}
		
		protected void changeStateAndNotifyObservers(Editor editor) {
			editor.clearInlineReport();
		}
	}
	private EditorMode mode = EditorMode.EDITING;
	private final Editor editor;
	
	public EditorExecutionBroadcaster(Editor editor) {
		this.editor = editor;
	}
	
	public void notifyExecutionStarted() {
		mode = mode.execute(editor);
		
	}
	public void textChanged(TextChangedEvent event) {
		
	}

	public void textChanging(TextChangingEvent event) {
		notifyEditing();
	}

	public void notifyEditing() {
		mode = mode.edit(editor);
	}

	public void textSet(TextChangedEvent event) {		
				
	}

	/**
	 * Sets the mode directly, without clearing the report as execute does.
	 */
	private void changeMode(EditorMode currentMode) {
		mode = currentMode;
	}

	public void changeToRecordMode() {
		changeMode(EditorMode.RECORDING);
	}

	public void changeToExecuteMode() {
		changeMode(EditorMode.EXECUTING);
	}
	
	public EditorMode getCurrentCode() {
		return mode;
	}
}
