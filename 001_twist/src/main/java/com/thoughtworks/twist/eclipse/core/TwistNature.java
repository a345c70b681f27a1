package com.thoughtworks.twist.eclipse.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The Twist project nature (com.thoughtworks.twist.eclipse.core.twistNatureID): a project with it
 * has its scenarios, concepts and data tables validated by the scenario builder.
 */
public class TwistNature implements IProjectNature {

	public static final String NATURE_ID = "com.thoughtworks.twist.eclipse.core.twistNatureID";

	/**
	 * ScenarioBuilder.BUILDER_ID.
	 */
	public static final String BUILDER_ID = "com.thoughtworks.twist.eclipse.builder.scenarioBuilderID";

	/**
	 * Must be set before configure or deconfigure, which both read the project's description
	 * through it.
	 */
	private IProject project;

	/**
	 * Appends the scenario builder to the project's build spec, once.
	 */
	public void configure() throws CoreException {
		IProjectDescription description = project.getDescription();
		// A growable copy of the build spec, so a command can be appended or the rest kept.
		List<ICommand> commands = buildCommands(description);
		for (ICommand command : commands) {
			// If the builder is already in the spec, nothing is written, so configuring twice
			// leaves one entry.
			if (BUILDER_ID.equals(command.getBuilderName())) {
				return;
			}
		}
		ICommand command = description.newCommand();
		command.setBuilderName(BUILDER_ID);
		commands.add(command);
		// The builder goes last in the spec, after the builders already there.
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		// Edits to the description take effect only once it is set back on the project.
		project.setDescription(description, null);
	}

	/**
	 * Takes the scenario builder out of the project's build spec.
	 */
	public void deconfigure() throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = buildCommands(description);
		List<ICommand> kept = new ArrayList<ICommand>();
		for (ICommand command : commands) {
			if (!BUILDER_ID.equals(command.getBuilderName())) {
				kept.add(command);
			}
		}
		// Every entry with the builder id is dropped, duplicates too. The description is written
		// only when something was removed, so a project without the builder is left untouched.
		if (kept.size() != commands.size()) {
			description.setBuildSpec(kept.toArray(new ICommand[kept.size()]));
			project.setDescription(description, null);
		}
	}

	private List<ICommand> buildCommands(IProjectDescription description) {
		List<ICommand> commands = new ArrayList<ICommand>();
		for (ICommand command : description.getBuildSpec()) {
			commands.add(command);
		}
		return commands;
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
