/*
 * Creates a scenario file in the project's scenarios folder, fills it from a template and returns
 * its workspace handle. createNewFile builds the path and generates the content, then hands both
 * to an Eclipse CreateFileOperation. An existing file or any failure surfaces as a
 * RuntimeException.
 */
package com.thoughtworks.twist.eclipse.ui.wizards;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.ui.ide.undo.CreateFileOperation;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

class TwistScenarioCreator {

    private final String fileName;
    private final Template template;
    private final IProject project;

    TwistScenarioCreator(IProject project, String fileName, Template template) {
        this.project = project;
        this.fileName = fileName;
        this.template = template;
    }

    private IFile createFileHandle(IPath filePath) {
        // Returns only a handle from the workspace root; the file does not exist until the
        // operation below runs.
        return IDEWorkbenchPlugin.getPluginWorkspace().getRoot().getFile(filePath);
    }

    IFile createNewFile() {
        // For a project at /demo and fileName Login, the path is /demo/scenarios/Login.
        final IPath newFilePath = project.getFullPath().append("/scenarios").append(fileName);
        IFile newFileHandle = createFileHandle(newFilePath);
        final InputStream initialContents = new DefaultScenarioContent(fileName, "scn",
                template).generateContentFromTemplate();
        createFileInTheContextOfEclipse(newFileHandle, initialContents);
        return newFileHandle;
    }

    private void createFileInTheContextOfEclipse(IFile newFileHandle, InputStream initialContents) {
        // The operation is labelled with the title of the IDE's new file page.
        CreateFileOperation op = new CreateFileOperation(newFileHandle, null, initialContents,
                IDEWorkbenchMessages.WizardNewFileCreationPage_title);
        // The operation leaves an existing file as it is and reports no failure, so that case is
        // thrown here.
        if (newFileHandle.exists()) {
            throw new RuntimeException("Resource '" + newFileHandle.getFullPath() + "' already exists.");
        }
        try {
            // Any failure is rethrown unchecked, so callers do not have to handle a checked
            // exception.
            op.execute(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
