/*
 * Walks every scenario file in a project, parses it, and passes each context in its first context
 * set to a single PreconditionMethodNameConverter built for the project's runtime language.
 * migrate stores the monitor in a field that migrateScenario reads, so the monitor is state shared
 * across the whole run.
 */
package com.thoughtworks.twist.eclipse.migration.versions._4631;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.elements.PreconditionElement;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.migration.Migrator;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Renames the pre and post context methods of every scenario in a project to
 * setUp and tearDown.
 * 
 */
public class TwistPreconditionMigration {

    private Migrator.ProgressMonitor monitor;

    public void migrate(IProject project, Migrator.ProgressMonitor monitor) {
        this.monitor = monitor;
        RuntimeLanguage runtime = TwistCorePlugin.getDefault().runtimeLanguageFor(project);
        PreconditionMethodNameConverter converter = new PreconditionMethodNameConverter(runtime);
        List<IFile> scenarios = TwistCorePlugin.getDefault().getTwistWorkspace().getAllScenarioFilesInProject(project);
        // Scenarios are processed in the order the workspace returns them; an exception from
        // parsing is not caught here and ends the loop.
        for (IFile scenario : scenarios) {
            migrateScenario(converter, scenario.getRawLocation().toFile());
        }
    }

    private void migrateScenario(PreconditionMethodNameConverter converter, File scenario) {
        Scenario scenarioToMigrate = new ScenarioParser().parse(scenario);
        monitor.info("Migrating Contexts of " + scenario.getName());
        List<PreconditionElement> preconditionElements = scenarioToMigrate.collect(PreconditionElement.class);
        if (preconditionElements.isEmpty()) {
            monitor.info("No preconditions found in scenario " + scenario.getName());
            return;
        }
        // Only the first context set is migrated.
        PreconditionElement preconditionElement = preconditionElements.get(0);
        // Each context is converted on its own: an exception from one is logged with the scenario,
        // and the loop goes on to the next context.
        for (Precondition precondition : preconditionElement.fragments()) {
            try {
                converter.convert(precondition);
            } catch (Exception e) {
                monitor.error("Could not migrate " + preconditionElement + " in scenario " + scenario, e);
            }
        }
    }

}
