/*
 * Ties a class-creation model, a creation operation and a dialog together. The dialog is built at
 * construction on the given shell or the active one, and opened only when the model accepts the
 * class name. Its Finish and Cancel choices are forwarded to the operation, with the model passed
 * along on Finish.
 */
package com.thoughtworks.twist.eclipse.core.code.generation;

import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import org.eclipse.swt.widgets.Shell;

public class ClassCreationController {

	private ClassCreationView classCreationView;
	private final ClassCreationModel model;
	private final ClassAndMethodCreationOperation classAndMethodOperation;

	public ClassCreationController(ClassCreationModel model,
			ClassAndMethodCreationOperation operation) {
		this(model, operation, EclipseUtil.activeShell());
	}

	public ClassCreationController(ClassCreationModel model,
			ClassAndMethodCreationOperation operation, Shell shell) {
		this.model = model;
		this.classAndMethodOperation = operation;
		this.classCreationView = new ClassCreationView(shell, model.project(),
				this);
	}

	/**
	 * An invalid class name leaves the dialog closed, with no other feedback.
	 */
	public void createClass() {
		if (model.isValidClassName()) {
			classCreationView.open();
		}
	}

	public void createLanguageElement(String sourceName, String packageName) {
		classAndMethodOperation.createFixtureAndMethods(sourceName, packageName,
				model);
	}

	public String getFixtureName() {
		return model.className();
	}

	public String getActionString() {
		return model.actionString();
	}

	public String language() {
		return model.runtime().language().shortName();
	}

	public void cancelCreation() {
		classAndMethodOperation.cancel();
	}

}
