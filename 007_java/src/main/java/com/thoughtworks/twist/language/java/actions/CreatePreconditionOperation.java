/*
 * Quick-assist operation that generates a context (precondition) fixture class for a scenario. The
 * constructor prepares a ClassCreationModel named from the precondition for the runtime's
 * language. createLanguageElement passes that model to a ClassCreationController, with this
 * operation as its ClassAndMethodCreationOperation callback. createFixtureAndMethods creates the
 * class in a background job, and undo asks the model to delete the type.
 */
package com.thoughtworks.twist.language.java.actions;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassAndMethodCreationOperation;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassCreationController;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassCreationModel;
import com.thoughtworks.twist.eclipse.core.editor.quickassist.AbstractLanguageQuickAssistOperation;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.text.IDocument;

public class CreatePreconditionOperation extends AbstractLanguageQuickAssistOperation implements ClassAndMethodCreationOperation {

	private final Precondition precondition;
	private ClassCreationModel classInfo;
	private ClassCreationController classCreationControl;
	protected IType type;

	public CreatePreconditionOperation(Precondition precondition, IDocument document, IProject project, Presentation presentation, RuntimeLanguage runtime) {
		super("Create Precondition", document, runtime, project, presentation);
		this.precondition = precondition;
		// The fixture name comes from the precondition in the runtime's language, and actionString
		// supplies the action's label.
		classInfo = new ClassCreationModel(project, runtime, precondition.asFixtureName(runtime.language()), actionString());
	}

	@Override
	protected void createLanguageElement() {
		classCreationControl = new ClassCreationController(classInfo, this);
		classCreationControl.createClass();
	}

	@Override
	protected void undo(IProgressMonitor monitor) {
		classInfo.deleteType();
	}

	@Override
	public String actionString() {
		return "Create Context Class";
	}

	@Override
	public void cancel() {
	}

	@Override
	public void createFixtureAndMethods(final String sourceName, final String packageName, final ClassCreationModel classInfo) {
		// The method returns as soon as the job is scheduled, before the class exists.
		Job job = new Job("Creating Precondition Fixture") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					classInfo.createPreconditionClass(precondition, sourceName, packageName);
					return Status.OK_STATUS;
				} catch (RuntimeException e) {
					sourceModifier.delete(type);

					return new Status(IStatus.ERROR, "com.thoughtworks.twist.core", "Creating Fixture failed", e);
				}
			}
		};

		// A rule on the workspace root keeps other jobs that hold workspace rules from running
		// while the class is generated.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}
}
