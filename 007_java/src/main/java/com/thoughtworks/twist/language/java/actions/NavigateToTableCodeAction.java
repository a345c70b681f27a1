/*
 * JFace menu action that jumps from a table in a scenario to its Java code. run builds a
 * JavaNavigationAction for the runtime and hands it to the table's navigateToCode, together with
 * the runtime's language, the table's actual start line and 0.
 */
package com.thoughtworks.twist.language.java.actions;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class NavigateToTableCodeAction extends Action {
	private final Table tableElement;
	private final RuntimeLanguage<?> runtime;

	public NavigateToTableCodeAction(Table tableElement, RuntimeLanguage<?> runtime) {
		this.tableElement = tableElement;
		this.runtime = runtime;
	}

	public void run() {
		JavaNavigationAction navigateToAction = new JavaNavigationAction(runtime);
		tableElement.navigateToCode(runtime.language(), tableElement
				.actualStartLineNumber(), 0, navigateToAction);
	}

	public String getText() {
		return "&Show Code";
	}

	public String getActionDefinitionId() {
		// Binding to the JDT open-editor command id lets the key bound to opening a Java
		// declaration trigger this action.
		return "org.eclipse.jdt.ui.edit.text.java.open.editor";
	}

	public ImageDescriptor getImageDescriptor() {
		// The icon is looked up by key in the plugin's image registry each time the descriptor is
		// requested.
		return ImageDescriptor.createFromImage(TwistCorePlugin.getDefault()
				.getTwistImageRegistry().get(
						"navigate_to_code_icon"));
	}
}
