/*
 * A quick-assist proposal for a list item whose fixture class does not exist yet. On apply it
 * validates the fixture name as a class name and then the list item text as a method name, using
 * the runtime's language. Any failure shows an error dialog. Only when both checks pass does it
 * ask a ClassCreationController to create the class, passing itself as the
 * ClassAndMethodCreationOperation callback. createFixtureAndMethods schedules a background job
 * that creates the fixture class and adds the list item's method, deleting the type again if
 * either step throws.
 */
package com.thoughtworks.twist.eclipse.ui.editor.quickassist;

import com.thoughtworks.twist.core.execution.LanguageValidationCallback;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.parser.CommentParser;
import com.thoughtworks.twist.core.parser.SimpleListItemParser;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassAndMethodCreationOperation;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassCreationController;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassCreationModel;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class CreateMethodInUnimplementedFixtureListItemProposal implements
		ICompletionProposal, ClassAndMethodCreationOperation {

	private final SimpleListItem listItem;
	private final String fixtureName;
	private final IProject project;
	private RuntimeLanguage runtime;
	/**
	 * Set from the background job once the fixture class has been created; stays null before that.
	 */
	protected IType type;
	/**
	 * Starts true; either validation callback sets it to false, and it is the value
	 * isValidClassAndMethodNames returns.
	 */
	private boolean isValidProposal = true;

	public CreateMethodInUnimplementedFixtureListItemProposal(SimpleListItem listItem, String fixtureName, RuntimeLanguage runtime, IProject project) {
		this.listItem = listItem;
		this.fixtureName = fixtureName;
		this.project = project;
		this.runtime = runtime;
	}
	
	private String actionString() {
		return "Create Workflow Fixture Class and Method";
	}

	public void apply(IDocument document) {
		// A fresh model is built on each apply, carrying the project, runtime, fixture name and
		// actionString().
		ClassCreationModel classInfo = new ClassCreationModel(project, runtime, fixtureName, actionString());
		ClassCreationController controller = new ClassCreationController(classInfo, this);
		// The controller is built before validation, but createClass runs only when both names are
		// valid.
		if (isValidClassAndMethodNames())
			controller.createClass();
	}

	public String getAdditionalProposalInfo() {
		return null;
	}

	public IContextInformation getContextInformation() {
		return null;
	}

	public String getDisplayString() {
		// Unlike the other proposal, the class name comes from the runtime's language rather than
		// from a separate Language argument.
		return new StringBuilder("Create in \"").append(runtime.language().toClassName(fixtureName)).append("\"").toString();
	}

	public Image getImage() {
		return TwistPlugin.getDefault().getImageRegistry().get("create_workflow_step");
	}

	public Point getSelection(IDocument document) {
		return null;
	}

	public void createFixtureAndMethods(final String sourceName, final String packageName, final ClassCreationModel classInfo) {
		// Class and method creation run as a workspace job, so the work does not happen on the
		// thread that called this method.
		Job job = new Job("Creating Workflow Fixture") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					type = classInfo.createWorkFlowFixtureClass(sourceName, packageName);
					// The method is added only after the class exists, since it goes into the type
					// created just above.
					classInfo.addNewMethod(listItem);
				} catch (RuntimeException e) {
					classInfo.deleteType();
					return new Status(IStatus.ERROR, "com.thoughtworks.twist.core", "Creating Fixture failed", e);
				}
				return Status.OK_STATUS;
			}
		};
		// Using the workspace root as the scheduling rule keeps this job from running at the same
		// time as any other job whose rule covers workspace resources.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}

	public void cancel() {
	}

	private boolean isValidClassAndMethodNames() {
		// The fixture name goes through CommentParser before it is checked as a class name.
		this.runtime.language().isValidClassName(
				new CommentParser().parse(fixtureName), 
				new LanguageValidationCallback() {
					public void invalidIdentifier(String aText, String aReason) {
						isValidProposal = false;
						TwistCorePlugin.displayError("Invalid Fixture", 
								new StringBuilder()
									.append("Cannot create a class with name : \"").append(aText).append("\"").toString(), 
								aReason);
					}
		});
		// The method check runs only if the class check passed, so a bad class name skips it and
		// only the class error is shown.
		if (isValidProposal) {
			// The method name checked is the list item text as parsed by SimpleListItemParser.
			this.runtime.language().isValidMethodName(
				new SimpleListItemParser().parseSimpleListItem(listItem.text()),
				new LanguageValidationCallback() {
					public void invalidIdentifier(String aText, String aReason) {
						isValidProposal = false;
						TwistCorePlugin.displayError("Invalid Fixture", 
								new StringBuilder()
									.append("Cannot create a method with name : \"").append(aText).append("\"").toString(), 
								aReason);
					}
		});
		}
		return isValidProposal;
	}

}
