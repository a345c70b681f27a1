/*
 * Watches undo and redo on one document, and after each notification refreshes the scenario widget
 * and gives focus back to the editor. The constructor registers the handler with the document's
 * undo manager; undoManager connects the document to the registry first if it has no manager yet.
 * dispose removes the listener and drops the editor reference.
 */
package com.thoughtworks.twist.eclipse.core.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.text.undo.DocumentUndoEvent;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.text.undo.IDocumentUndoListener;
import org.eclipse.text.undo.IDocumentUndoManager;

final class DocumentBulkChangeHandler implements IDocumentUndoListener {
	private final ScenarioDocumentAdapter scenarioDocumentAdapter;
	private IDocument document;
	private Editor editor;

	public DocumentBulkChangeHandler(ScenarioDocumentAdapter scenarioDocumentAdapter, Editor editor, IDocument document) {
		this.scenarioDocumentAdapter = scenarioDocumentAdapter;
		this.editor = editor;
		this.document = document;
		undoManager().addDocumentUndoListener(this);
	}

	/**
	 * The event's flags are not checked, so this runs for every notification the undo manager
	 * sends.
	 */
	public void documentUndoNotification(DocumentUndoEvent event) {
		scenarioDocumentAdapter.refreshWidget();
		editor.setFocus();
	}

	/**
	 * Connects only when the lookup returns null, then looks the manager up again, so the caller
	 * always gets the registered manager.
	 */
	private IDocumentUndoManager undoManager() {
		IDocumentUndoManager undoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(document);
		if (undoManager == null) {
			DocumentUndoManagerRegistry.connect(document);
			undoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(document);
		}
		return undoManager;
	}

	/**
	 * Looks the manager up again through undoManager, which connects the document if it has since
	 * been disconnected.
	 */
	public void dispose() {
		undoManager().removeDocumentUndoListener(this);
		editor = null;
	}
}
