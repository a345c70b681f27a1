/*
 * Last link of the builder's change-handler chain: a changed data table file causes its scenario
 * to be revalidated. It never delegates further and always returns true, so the visitor keeps
 * descending.
 */
package com.thoughtworks.twist.eclipse.core.builder;

import com.thoughtworks.twist.core.datatable.DataTable;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.project.TwistProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class DataTableChangeHandler implements ResourceChangeHandler {
    private final ScenarioBuilder scenarioBuilder;

    DataTableChangeHandler(ScenarioBuilder scenarioBuilder) {
        this.scenarioBuilder = scenarioBuilder;
    }

    /**
     * End of the chain, so a following handler is ignored.
     */
    public void next(ResourceChangeHandler changeHandler) {
    }

    public boolean validate(IResource resource) {
        if (TwistCorePlugin.getDefault().getTwistWorkspace().isDataTableFile(resource)) {
            IFile scenarioFile = getRelatedScenarioFile(resource);
            this.scenarioBuilder.validateScenario(scenarioFile);
        }
        return true;
    }

    private IFile getRelatedScenarioFile(IResource resource) {
        TwistCorePlugin.getDefault().getTwistWorkspace().getTwistProject(resource);
        IFolder scenarioFolder = TwistProject.getScenarioFolder(this.scenarioBuilder.getProject());
        // The scenario's file name is the data table's name without its "." + DataTable.EXTENSION
        // part. Note that replace removes every occurrence, not only a trailing one. The folder
        // comes from the builder's project.
        String scenarioFileName = resource.getName().replace("." + DataTable.EXTENSION, "");
        return scenarioFolder.getFile(scenarioFileName);
    }

    public boolean onDelete(IResource resource) throws CoreException {
        return true;
    }

}
