/*
 * Holds an extracted list item and supplies refactoring changes that create or delete its concept
 * file in the Twist project owning the scenario file. Each change runs one runnable and is given a
 * second RunnableChange carrying the opposite runnable. handleFileFor must be called before either
 * change runs, because the runnables read extractedListItem when they execute.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.ExtractConceptCreator;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.project.TwistProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ltk.core.refactoring.Change;

public final class ExtractConceptFileCreator implements ExtractConceptCreator {
	private final IFile scenarioFile;
	/**
	 * Null until handleFileFor; read at run time, so the most recent item is used.
	 */
	private ExtractedListItem extractedListItem;

	public ExtractConceptFileCreator(IFile scenarioFile) {
		this.scenarioFile = scenarioFile;
	}
	
	@Override
	public void handleFileFor(ExtractedListItem extractedListItem) {
		this.extractedListItem = extractedListItem;
	}
	
	private class ForwardRunnable implements Runnable{
		public void run() {
			TwistProject twistProject = twistProject();
			String conceptFileName = conceptFileName(twistProject);
			try {
				twistProject.addExtractedConceptFile(conceptFileName, extractedListItem.fileText());
			} catch (CoreException e) {
				// CoreException is wrapped so Runnable.run can throw it; the message names the
				// file.
				throw new RuntimeException("Error creating concept file: " + conceptFileName, e);
			}
		}
	}
	
	private String conceptFileName(TwistProject twistProject) {
		// The file name is the project language's method name for the extracted workflow step.
		return twistProject.runtimeLanguage().language().toMethodName(extractedListItem.workflowStep());
	}

	private TwistProject twistProject() {
		// Looked up on every run instead of being cached.
		return TwistCorePlugin.getDefault().getTwistWorkspace().getTwistProject(scenarioFile);
	}
	
	private class BackwardRunnable implements Runnable{
		public void run() {
			TwistProject twistProject = twistProject();
			String conceptFileName = conceptFileName(twistProject);
			try {
				twistProject.deleteConcept(conceptFileName);
			} catch (CoreException e) {
				throw new RuntimeException("Error deleting concept file: " + conceptFileName, e);
			}
		}
	}
	
	@Override
	public Change fileCreationChange() {
		// Creation runs forward and pairs it with a change that deletes the file.
		return new RunnableChange(new ForwardRunnable(), new RunnableChange(new BackwardRunnable(), null));
	}

	@Override
	public Change fileDeletionChange() {
		// Mirror of fileCreationChange: delete first, with a change that recreates the file.
		return new RunnableChange(new BackwardRunnable(), new RunnableChange(new ForwardRunnable(), null));
	}
}
