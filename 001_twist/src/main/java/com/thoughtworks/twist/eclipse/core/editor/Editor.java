/*
 * Contract for the scenario editor used by the rest of the editor code. It exposes the scenario,
 * file, project, document, text viewer, workbench sites, selection provider and actions. It moves
 * the caret and focus, and rewrites a region given by offset and length through a
 * StringTransformation. It refreshes the view in place, asynchronously or after saving, and turns
 * auto-editing on and off. It registers disposables and mouse interaction listeners, and clears
 * inline reports or highlights a precondition in a colour.
 */
package com.thoughtworks.twist.eclipse.core.editor;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.utils.StringTransformation;
import com.thoughtworks.twist.eclipse.core.Disposable;
import com.thoughtworks.twist.eclipse.core.ElementResolverProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPartSite;

public interface Editor extends ElementResolverProvider {
	public Scenario getScenario();
	public void setCaretPosition(int itemCharOffset);
	IFile getFile();
	IAction getAction(String actionId);
	IProject getProject();
	public void addDisposable(Disposable disposable);
	void setFocus();
	/**
	 * Offset and length mark the document region that the transformation rewrites.
	 */
	void updateDocument(int offset, int length, StringTransformation transformation);
	IRegion getLineAt(int i) throws BadLocationException;
	ScenarioSourceViewer getTextViewer();
	IWorkbenchPartSite getSite();
	IEditorSite getEditorSite();
	ISelectionProvider getSelectionProvider();
	IDocument getDocument();
	void refresh();
	void saveAndRefresh();
	void asyncRefresh();
	void dataTableCreated();
	void disableAutoEdit();
	void enableAutoEdit();
	void addInteractionListener(EditorInteractionListener interactionListener);
	void removeInteractionListener(EditorInteractionListener interactionListener);
	int getCaretPosition();
	boolean isEditEnabled();
	String scenarioPath();
	void refreshTextArea();
	void clearInlineReport();
	void highlightPrecondition(Precondition precondition, Color color);
}
