/*
 * Quick-assist operation that creates a workflow fixture class for a step name.
 * createLanguageElement builds a ClassCreationController around the ClassCreationModel and this
 * object, passed as the ClassAndMethodCreationOperation, and asks it to create the class.
 * createFixtureAndMethods creates the class in a background Job and stores it in type. Both undo
 * and a failed job delete the type through the model.
 */
package com.thoughtworks.twist.language.java.actions;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassAndMethodCreationOperation;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassCreationController;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassCreationModel;
import com.thoughtworks.twist.eclipse.core.editor.quickassist.AbstractLanguageQuickAssistOperation;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.text.IDocument;

public class ListFixtureAsJavaClass extends AbstractLanguageQuickAssistOperation implements ClassAndMethodCreationOperation {

    private ClassCreationModel classInfo;
    private ClassCreationController classCreationControl;
    /**
     * Written from the job once creation succeeds, so it stays unset until that job has finished.
     */
    protected IType type;

    protected ListFixtureAsJavaClass(String name, IDocument document, IProject project, Presentation refreshPresentation, RuntimeLanguage runtime) {
        super("Create List Fixture Class", document, runtime, project, refreshPresentation);
        this.classInfo = new ClassCreationModel(project, runtime, name, actionString());
    }

    protected void createLanguageElement() {
        this.classCreationControl = new ClassCreationController(this.classInfo, this);
        this.classCreationControl.createClass();
    }

    protected void undo(IProgressMonitor monitor) {
        this.classInfo.deleteType();
    }

    public String actionString() {
        return "Create Workflow Fixture Class";
    }

    public void createFixtureAndMethods(final String sourceName, final String packageName, final ClassCreationModel classInfo) {
        Job job = new Job("Creating Workflow Fixture") {

            protected IStatus run(IProgressMonitor monitor) {
                try {
                    type = classInfo.createWorkFlowFixtureClass(sourceName, packageName);
                } catch (RuntimeException e) {
                    // A failed creation removes whatever type was made and reports an ERROR status
                    // under the core plugin id instead of throwing.
                    classInfo.deleteType();
                    return new Status(IStatus.ERROR, "com.thoughtworks.twist.core", "Creating Fixture failed", e);
                }
                return Status.OK_STATUS;
            }
        };
        // Locking the workspace root keeps this job from running alongside other jobs that modify
        // the workspace.
        job.setRule(ResourcesPlugin.getWorkspace().getRoot());
        job.schedule();
    }

    public void cancel() {
    }

}
