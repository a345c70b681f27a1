/*
 * Base class for editor actions that look up a reference at the caret in a scenario, with
 * subclasses supplying the line action that decides what happens to the element found.
 * setActiveEditor caches the editor, an element resolver and the runtime language for the editor's
 * project. run then reads the scenario and the selection from that cached editor, so
 * setActiveEditor must be called before run.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.LineAction;
import com.thoughtworks.twist.core.reference.ElementResolver;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

public abstract class FindLanguageReferencesAction extends TextEditorAction implements TwistAction, IEditorActionDelegate {
	protected Editor editor;
    private RuntimeLanguage runtime;
	/**
	 * Kept for subclasses; it is resolved once per active editor from the editor's project.
	 */
	protected ElementResolver<?> resolver;
    
    public FindLanguageReferencesAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
        super(bundle, prefix, editor);
    }

    @Override
    public void run() {
    	Scenario scenario = editor.getTextViewer().getScenario();
    	// The cast assumes a text selection; only its start offset is used, not its length.
    	TextSelection selection = (TextSelection) editor.getSelectionProvider().getSelection();
        // The subclass's line action is passed so the scenario can call back into it for the
        // element found at the offset.
        scenario.findReference(navigateToAction(), runtime, selection.getOffset());
    }
    
    protected abstract LineAction navigateToAction();

	public boolean isEnabledState(TextSelection selection) {
    	// The action is offered for every text selection.
    	return true;
    }

    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
    	// The cast requires the editor part to be this plugin's Editor; resolver and runtime then
    	// follow that editor's project.
    	editor = (Editor) targetEditor;
    	resolver = TwistCorePlugin.getDefault().elementResolverForProject(editor.getProject());
        runtime = TwistCorePlugin.getDefault().runtimeLanguageFor(editor.getProject());
    }

    public void run(IAction action) {
        // The delegate entry point forwards to run, which reads the cached editor's current
        // selection.
        run();
    }
    
    /**
     * The selection is read when the action runs, so changes need no tracking here.
     */
    public void selectionChanged(IAction action, ISelection selection) { }
}
