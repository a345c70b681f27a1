/*
 * Quick-assist proposal that re-records an already implemented step into the given fixture class.
 * Applying it schedules a background Eclipse Job, which hands the work to a RecordStepProposal in
 * "RE_RECORD_MODE". The editor call therefore returns at once, and a failure becomes the job's
 * error status instead of an exception thrown to the caller.
 */
package com.thoughtworks.twist.eclipse.ui.editor.quickassist;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverFacade;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class ReRecordMethodProposal implements ICompletionProposal {

	private final SimpleListItem listItem;
	private final String className;
	private final IProject project;
	private final IFile file;
	private final TwistDriverFacade driver;
	private RuntimeLanguage runtime;
	private final Presentation refreshPresentation;
	private int lineNumber;

	public ReRecordMethodProposal(SimpleListItem listItem, int lineNumber, String className, RuntimeLanguage runtime, IProject project, IFile file,
			TwistDriverFacade driver, Presentation refreshPresentation) {
		this.listItem = listItem;
		this.className = className;
		this.refreshPresentation = refreshPresentation;
		this.project = project;
		this.file = file;
		this.driver = driver;
		this.runtime = runtime;
		this.lineNumber = lineNumber;
	}

	/**
	 * The anonymous job captures the document and the stored fields; apply returns before any
	 * recording starts.
	 */
	public void apply(IDocument document) {
		Job rerecordingJob = new Job("ReRecord") {
			@Override protected IStatus run(IProgressMonitor monitor) {
				try {
					TwistCorePlugin.getDefault().sourceModifierFactoryForProject(project).sourceModifier();
					new RecordStepProposal(listItem, lineNumber, runtime, project, file, driver, "RE_RECORD_MODE").apply(document);
				} catch (Exception e) {
					// Any exception, including one thrown while building the RecordStepProposal,
					// is returned to the job framework as an ERROR status with the exception
					// attached.
					return new Status(IStatus.ERROR, "com.thoughtworks.twist.core", "ReRecording failed", e);
				} 
				return Status.OK_STATUS;
			}
		};
		rerecordingJob.schedule();
	}

	public String getDisplayString() {
		// The class name is quoted in the label, for example: Re-record in "LoginPage".
		return "Re-record in \"" + className + "\"";
	}

	public Image getImage() {
		// The icon is looked up under the "record" key of the plug-in image registry;
		// ImageRegistry.get yields null when nothing is registered under that key.
		return (TwistPlugin.getDefault().getImageRegistry()).get("record");
	}

	public String getAdditionalProposalInfo() {
		return null;
	}

	public IContextInformation getContextInformation() {
		return null;
	}

	/**
	 * Returning null tells the editor not to change the selection after applying.
	 */
	public Point getSelection(IDocument document) {
		return null;
	}
}
