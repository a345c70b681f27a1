/*
 * Quick-assist proposal that starts recording a scenario from a given line, using the launch
 * shortcut. The mode string passed in is used as is: "RECORD_MODE" from step proposals or
 * "RE_RECORD_MODE" from re-recording. Only the line number, mode, project, file and driver are
 * stored. apply runs the launch with builds disabled and reports failures through the log and an
 * error dialog instead of throwing.
 */
package com.thoughtworks.twist.eclipse.ui.editor.quickassist;

import com.thoughtworks.twist.core.ParametersAsStrings;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.utils.CollectionsUtils;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.code.TwistBuildManager;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverFacade;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;
import com.thoughtworks.twist.eclipse.ui.execution.ScenarioLaunchShortcut;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class RecordStepProposal implements ICompletionProposal {
	private final int lineNumber;
	private final TwistDriverFacade driver;
	private final IProject project;
	private final IFile file;
	private final String recordMode;

	public RecordStepProposal(SimpleListItem listItem, int lineNumber, RuntimeLanguage runtime, IProject project, IFile file,
			TwistDriverFacade driver, String recordMode) {
		this.lineNumber = lineNumber;
		this.recordMode = recordMode;
		listItem.toMethodNameIn(runtime.language());
		CollectionsUtils.map(listItem.parameters(), new ParametersAsStrings()).toArray(new String[0]);
		this.project = project;
		this.file = file;
		this.driver = driver;
	}

	/**
	 * The document argument is ignored. Recording uses the file's filesystem location, and the
	 * whole launch runs inside TwistBuildManager.invokeWithBuildDisabled.
	 */
	public void apply(IDocument document) {
		TwistBuildManager.invokeWithBuildDisabled(new Runnable() {
			public void run() {
				try {
					// IFile.getLocation can return null for a resource with no local location; the
					// resulting exception is caught below and reported as a recording failure.
					File scenarioFile = file.getLocation().toFile();
					new ScenarioLaunchShortcut().recordScenario(project, driver, scenarioFile, lineNumber, recordMode);
				} catch (Exception e) {
					// The dialog detail adds the exception's message to the fixed prefix, while
					// the log entry keeps the full exception.
					String error = "Could not start recording. " + StringUtils.nullSafeMessage(e);
					TwistPlugin.log(IStatus.ERROR, "Could not start recording.", e);
					TwistCorePlugin.displayError("Recording", "Recording failed.", error);
				}
			}
		});
	}

	public String getDisplayString() {
		return "Record this step";
	}

	public Image getImage() {
		// Uses the same registry key as the re-record proposal, so both show the same icon.
		return (TwistPlugin.getDefault().getImageRegistry()).get("record");
	}

	public String getAdditionalProposalInfo() {
		return null;
	}

	public IContextInformation getContextInformation() {
		return null;
	}

	public Point getSelection(IDocument document) {
		return null;
	}
}
