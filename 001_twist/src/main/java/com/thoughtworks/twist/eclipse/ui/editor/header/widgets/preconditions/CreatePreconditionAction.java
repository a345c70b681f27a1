/*
 * Dropdown action labelled "Create Context", bound to MOD1+1, that generates code behind a
 * precondition. isEnabled asks a PreconditionValidator, built for the editor's project and its
 * runtime language, whether the precondition class and methods already exist. execute hands the
 * precondition to a PreconditionQuickAssistAction, which picks and runs the create or add-methods
 * operation.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.WidgetAdapter;
import com.thoughtworks.twist.eclipse.core.widgets.PreconditionValidator;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.DropdownAction;

import org.eclipse.swt.SWT;

public class CreatePreconditionAction implements DropdownAction {
	final WidgetAdapter widgetAdapter;
	Editor editor;
	private final Precondition precondition;
	
	public CreatePreconditionAction(Editor editor, WidgetAdapter widgetAdapter, Precondition precondition) {
		this.editor = editor;
		this.widgetAdapter = widgetAdapter;
		this.precondition = precondition;
	}
	
	@Override
	public boolean isEnabled() {
		// A precondition with empty markup text has nothing to generate from, so the action is
		// disabled.
		if (StringUtils.isEmpty(precondition.markupText()))
			return false;

		RuntimeLanguage runtime = TwistCorePlugin.getDefault().runtimeLanguageFor(editor.getProject());
		PreconditionValidator validator = new PreconditionValidator(precondition, runtime, editor.getProject());
		boolean preExists = validator.preconditionClassExists();
		// The action is disabled only when the class exists, its methods exist and none are
		// missing. For example, if the class exists but one method is missing, this returns true
		// so the missing method can be added.
		if (preExists) {
			if (validator.preconditionMethodsExist() && !validator.preconditionMethodsMissing())
				return false;
		}
		return true;
	}

	@Override
	public void execute() {
		// The runtime language is looked up again here rather than reused from isEnabled, so it
		// reflects the project's setting at the time of execution.
		RuntimeLanguage runtime = TwistCorePlugin.getDefault().runtimeLanguageFor(editor.getProject());
	    new PreconditionQuickAssistAction(runtime, widgetAdapter, editor.getProject()).assistPrecondition(precondition);
	} 
	
	@Override
    public String getLabel() {
	    return "Create Context";
    }

	@Override
	public int accelerator() {
		// SWT.MOD1 is the platform's primary modifier key; OR-ing in the character '1' gives the
		// accelerator MOD1+1.
		return SWT.MOD1 | '1';
	}
}
