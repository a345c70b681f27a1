/*
 * Applies one text replacement directly to a workspace file's stored contents, bypassing any open
 * editor. It reads the file into a JFace Document, replaces a range and writes the result back.
 * Workspace and range errors are rethrown as ScenarioModificationException.
 */
package com.thoughtworks.twist.eclipse.ui;

import com.thoughtworks.twist.core.DocumentModifier;
import com.thoughtworks.twist.core.exception.ScenarioModificationException;
import com.thoughtworks.twist.core.utils.FileUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;

public final class ProjectScenarioDocumentExternalModifier implements DocumentModifier {
    private final IFile iFile;

    public ProjectScenarioDocumentExternalModifier(IFile iFile) {
        this.iFile = iFile;
    }

    @Override
    public void modify(int actualOffset, int length, String replacementText) throws ScenarioModificationException {
        try {
            Document document = new Document(FileUtils.readText(iFile.getContents()));
            // Offsets refer to the file's current text on disk, and a range past its end raises
            // BadLocationException; for "abcdefgh", offset 4, length 3 and "X" give "abcdXh".
            document.replace(actualOffset, length, replacementText);
            // IFile.FORCE writes even when the workspace is out of sync with the file system.
            iFile.setContents(FileUtils.asInputStream(document.get()), IFile.FORCE, new NullProgressMonitor());
        } catch (CoreException e) {
            throw new ScenarioModificationException(e);
        } catch (BadLocationException e) {
            throw new ScenarioModificationException(e);
        }
    }

}
