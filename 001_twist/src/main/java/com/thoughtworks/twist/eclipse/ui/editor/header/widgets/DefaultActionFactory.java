/*
 * Base action factory that maps a key stroke to standard workbench commands. performEditorAction
 * checks the key against the active bindings of save, undo, redo, save all, close, close all and
 * close others, and runs each command that matches. Save, undo and redo run the editor's own
 * action; the rest build a fresh workbench action for the editor's window. Subclasses supply the
 * dropdown actions.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets;

import com.thoughtworks.twist.core.fragments.Fragment;
import com.thoughtworks.twist.eclipse.core.editor.Editor;

import org.eclipse.jface.bindings.Trigger;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.keys.IBindingService;

public abstract class DefaultActionFactory<T extends Fragment> implements ActionFactory<T> {
	protected final Editor editor;
	private IBindingService bindingService;

	public DefaultActionFactory(Editor editor) {
		this.editor = editor;
		IWorkbench workbench;
		// PlatformUI.getWorkbench throws when no workbench is running; the constructor then
		// returns early and bindingService stays null.
		try {
			workbench = PlatformUI.getWorkbench();
		} catch (Exception e) {
			return;
		}
		this.bindingService = workbench.getService(IBindingService.class);
	}

	/**
	 * All seven checks run for every key, so a stroke bound to several of these commands runs each
	 * of them, in this order.
	 */
	public void performEditorAction(KeyStroke keyStroke) {
		this.performEditorAction(keyStroke, "org.eclipse.ui.file.save", new EditorActionImplementation(org.eclipse.ui.actions.ActionFactory.SAVE.getId()));
		this.performEditorAction(keyStroke, "org.eclipse.ui.edit.undo", new EditorActionImplementation(org.eclipse.ui.actions.ActionFactory.UNDO.getId()));
		this.performEditorAction(keyStroke, "org.eclipse.ui.edit.redo", new EditorActionImplementation(org.eclipse.ui.actions.ActionFactory.REDO.getId()));
		this.performEditorAction(keyStroke, "org.eclipse.ui.file.saveAll", new EditorAction() {
			public void execute() {
				org.eclipse.ui.actions.ActionFactory.SAVE_ALL.create(editor.getEditorSite().getWorkbenchWindow()).run();
			}
		});
		this.performEditorAction(keyStroke, "org.eclipse.ui.file.close", new EditorAction() {
			public void execute() {
				org.eclipse.ui.actions.ActionFactory.CLOSE.create(editor.getEditorSite().getWorkbenchWindow()).run();
			}
		});
		this.performEditorAction(keyStroke, "org.eclipse.ui.file.closeAll", new EditorAction() {
			public void execute() {
				org.eclipse.ui.actions.ActionFactory.CLOSE_ALL.create(editor.getEditorSite().getWorkbenchWindow()).run();
			}
		});
		this.performEditorAction(keyStroke, "org.eclipse.ui.file.closeOthers", new EditorAction() {
			public void execute() {
				org.eclipse.ui.actions.ActionFactory.CLOSE_OTHERS.create(editor.getEditorSite().getWorkbenchWindow()).run();
			}
		});
	}

	private void performEditorAction(KeyStroke keyStroke, String commandId, EditorAction action) {
		TriggerSequence[] activeBindingsFor = this.bindingService.getActiveBindingsFor(commandId);
		ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);

		for (TriggerSequence triggerSequence : activeBindingsFor) {
			// Only the first stroke of each binding is compared, so a sequence whose first stroke
			// equals the key counts as a match even if it has more strokes.
			Trigger trigger = triggerSequence.getTriggers()[0];
			if (trigger.equals(keyStroke)) {
				// Runs once per matching binding, so a command with two bindings that start with
				// this key runs twice.
				action.execute();
			}
		}
	}

	private interface EditorAction {
		void execute();
	}

	private final class EditorActionImplementation implements EditorAction {
		private final String id;

		private EditorActionImplementation(String id) {
			this.id = id;
		}

		public void execute() {
			// Looks up the editor's action registered under the workbench action id and runs it.
			editor.getAction(this.id).run();
		}
	}
}
