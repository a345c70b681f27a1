/*
 * Pairs a workspace file with its parsed Scenario as a ScenarioSource. The one-argument
 * constructor parses immediately, so any parse cost or failure occurs at construction.
 */
package com.thoughtworks.twist.eclipse.ui.editor.quickassist;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.ScenarioSource;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import org.eclipse.core.resources.IFile;

public final class ScenarioIFile implements ScenarioSource<IFile> {
	private final IFile iFile;
	private final Scenario scenario;

	public ScenarioIFile(IFile iFile, Scenario scenario) {
		this.iFile = iFile;
		this.scenario = scenario;
	}
	
	public ScenarioIFile(IFile scenarioFile) {
		this(scenarioFile, new ScenarioParser().parse(FileUtils.asFile(scenarioFile)));
	}

	public IFile source() { return iFile; }

	public Scenario scenario() { return scenario; }

	@Override
	public String toString() {
		// Text is "Scenario:" followed by the file's workspace-relative full path.
		return "Scenario:" + iFile.getFullPath();
	}
}
