/*
 * Runs the concept parameter migration for one project. It gathers the project's scenarios,
 * extracted concept files and runtime language from the injected TwistWorkspace and hands them to
 * ConceptMigration, which performs the migration.
 */
package com.thoughtworks.twist.eclipse.migration.versions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.migration.TwoDot2.ConceptMigration;
import com.thoughtworks.twist.eclipse.core.project.TwistProject;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;
import com.thoughtworks.twist.eclipse.migration.MigrationRunnable;
import com.thoughtworks.twist.eclipse.migration.Migrator;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class ConceptParamMigrator implements MigrationRunnable {

    /**
     * Supplied through the constructor and used to map each Eclipse project to its TwistProject
     * when `migrate` runs.
     */
    private TwistWorkspace twistWorkspace;

    public ConceptParamMigrator(TwistWorkspace twistWorkspace) {
        this.twistWorkspace = twistWorkspace;
    }

    public void migrate(IProject project, Migrator.ProgressMonitor monitor) throws Exception {
        TwistProject twistProject = this.twistWorkspace.getTwistProject(project);
        List<Scenario> scenariosInProject = twistProject.getScenarios();
        List<File> conceptsInProject = twistProject.extractedConceptFiles();
        RuntimeLanguage projectRuntime = twistProject.runtimeLanguage();
        // All three inputs come from the same TwistProject, so the scenarios, concepts and
        // language all describe one project.
        new ConceptMigration(conceptsInProject, scenariosInProject, projectRuntime).migrate();
    }

    public String getName() {
        return "Migrating Concepts for parameters"; 
    }
}
