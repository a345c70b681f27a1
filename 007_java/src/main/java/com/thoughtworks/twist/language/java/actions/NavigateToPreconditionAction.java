/*
 * Dropdown entry that opens the Java code behind a scenario precondition. execute builds a
 * JavaNavigationAction from the runtime and asks the precondition to open itself with it. Any
 * exception is reported in an error dialog that names the precondition's markup text. isEnabled
 * offers the entry only when the editor's scenario is not manual and the precondition counts as
 * implemented, which is judged by CreatePreconditionAction being disabled for it.
 */
package com.thoughtworks.twist.language.java.actions;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.LineAction;
import com.thoughtworks.twist.eclipse.core.UIUtils;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.DropdownAction;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions.CreatePreconditionAction;

import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class NavigateToPreconditionAction implements DropdownAction {
    private final Editor editor;
    private final Precondition precondition;
    private final RuntimeLanguage runtime;

    public NavigateToPreconditionAction(Editor editor, Precondition precondition,
            RuntimeLanguage runtime) {
        this.editor = editor;
        this.precondition = precondition;
        this.runtime = runtime;
    }

    public void execute() {
        LineAction navigateToAction = new JavaNavigationAction(runtime);
        try {
            // The -1 and null are passed straight to Precondition.open; the navigation action
            // supplied here does the editor work.
            precondition.open(navigateToAction, runtime.language(), -1, null);
        }
        catch (Exception e) {
            // Catching Exception means any navigation failure ends here. The dialog title names
            // the precondition, and the status keeps the exception as its cause.
            ErrorDialog
                    .openError(
                            Display.getDefault().getActiveShell(),
                            "Unable to navigate to precondition \""
                                    + precondition.markupText() + "\"",
                            null,
                            UIUtils
                                    .createErrorStatus(
                                            "Precondition \""
                                                    + precondition.markupText()
                                                    + "\" not found. ", e));
        }
    }

    public String getLabel() {
        // The tab separates the label from the shortcut text, which matches the key returned by
        // accelerator.
        return "Show Code\t F3";
    }

    public boolean isEnabled() {
        if (isNotPreconditionInManualScenario() && isAnImplementedPrecondition()) {
            return true;
        }
        return false;
    }
    
    private boolean isAnImplementedPrecondition() {
        // The precondition counts as implemented exactly when a CreatePreconditionAction built for
        // it, with a null second argument, reports itself disabled.
        return !new CreatePreconditionAction(editor, null, precondition).isEnabled();
    }

    private boolean isNotPreconditionInManualScenario() {
        return !editor.getScenario().isManual();
    }

	/**
	 * F3 here must stay in step with the key text shown in getLabel.
	 */
	public int accelerator() {
	    return SWT.F3;
    }
}
