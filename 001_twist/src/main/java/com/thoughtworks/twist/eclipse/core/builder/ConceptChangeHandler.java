/*
 * Middle link of the builder's change-handler chain: concept files are handled here, and anything
 * else goes to the next handler. Adding, changing or deleting a concept triggers a full project
 * build. After that, extracted concepts are re-resolved in every open Twist editor of that
 * project.
 */
package com.thoughtworks.twist.eclipse.core.builder;

import com.thoughtworks.twist.core.ExtractedConceptsProvider;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.ExtractedConceptUIProvider;
import com.thoughtworks.twist.eclipse.core.utils.Resources;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;

public class ConceptChangeHandler implements ResourceChangeHandler {
    private final ScenarioBuilder scenarioBuilder;
    /**
     * Next handler in the chain, set through next; non-concept resources are delegated to it.
     */
    private ResourceChangeHandler changeHandler;

    ConceptChangeHandler(ScenarioBuilder scenarioBuilder) {
        this.scenarioBuilder = scenarioBuilder;
    }

    /**
     * Returns false for a concept, so the delta visitor, which returns this result, does not
     * descend below it.
     */
    public boolean validate(IResource resource) throws CoreException {
        if (TwistCorePlugin.getDefault().getTwistWorkspace().isConcept(resource)) {
            this.scenarioBuilder.fullBuild(new NullProgressMonitor());
            refreshAllEditors(resource);
            return false;
        } else {
            return changeHandler.validate(resource);
        }
    }

    /**
     * Editors and the concept provider are collected on the build thread. The refresh itself is
     * posted with asyncExec to the SWT display thread, where widget updates must run, and it
     * happens later.
     */
    private void refreshAllEditors(IResource resource) {
        IProject project = resource.getProject();
        // We need to check for extracted concept updates in open scenario editors
        final List<Editor> allOpenTwistEditors = Resources.allTwistEditors(project);
        final ExtractedConceptsProvider conceptsProvider = new ExtractedConceptUIProvider(project);

        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                for (Editor editor : allOpenTwistEditors) {
                    editor.getScenario().resolveExtractedConcepts(conceptsProvider);
                    editor.refresh();
                }
            }
        });

    }

    public void next(ResourceChangeHandler changeHandler) {
        this.changeHandler = changeHandler;
    }

    public boolean onDelete(IResource resource) throws CoreException {
        if (TwistCorePlugin.getDefault().getTwistWorkspace().isConcept(resource)) {
            this.scenarioBuilder.fullBuild(new NullProgressMonitor());
            refreshAllEditors(resource);
            return false;
        } else {
            return changeHandler.onDelete(resource);
        }
    }
}
