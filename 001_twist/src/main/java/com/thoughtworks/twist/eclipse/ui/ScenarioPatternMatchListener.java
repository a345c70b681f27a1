/*
 * Turns console pattern matches holding "file:line" inside one leading and one trailing character
 * into hyperlinks that open a scenario in its editor. For every Java project in the workspace it
 * links the named file under that project's scenario folder. With several projects, the same text
 * range therefore gets several links. Bad text ranges and Java model errors are silently ignored.
 */
package com.thoughtworks.twist.eclipse.ui;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.ui.console.FileLink;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.debug.ui.console.JavaConsoleTracker;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

public class ScenarioPatternMatchListener extends JavaConsoleTracker {
    public void matchFound(PatternMatchEvent event) {
        try {
            int offset = event.getOffset();
            int length = event.getLength();
            TextConsole console = getConsole();
            // Drops the first and last character of the match and splits the rest on colons; for a
            // 14-character match whose inner text is login.scn:12, this gives "login.scn" and
            // "12".
            String[] speclineParts = console.getDocument().get(offset + 1,
                length - 2).split(":");
            String specFile = speclineParts[0];
            // Non-numeric line text throws NumberFormatException, which neither catch block
            // handles.
            int lineNumber = Integer.valueOf(speclineParts[1]);
            IJavaProject[] projects = JavaCore.create(
                ResourcesPlugin.getWorkspace().getRoot()).getJavaProjects();
            for (IJavaProject iJavaProject : projects) {
                IFolder scenarioFolder = TwistCorePlugin.getDefault()
                    .getScenarioFolder(iJavaProject.getProject());
                IFile file = scenarioFolder.getFile(specFile);
                // Offset and length of -1 leave the link without a character range, so the line
                // number alone positions the editor.
                FileLink link = new FileLink(file, "#scenarioEditorNew", -1,
                    -1, lineNumber);
                // The link covers length - 1 characters from the match start, which includes the
                // leading character and excludes the trailing one.
                getConsole().addHyperlink(link, offset, length - 1);
            }
        } catch (BadLocationException e) {
        } catch (JavaModelException e) {
        }
    }
}
