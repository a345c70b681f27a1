/*
 * Operations on projects and their smart folders, which are folder names mapped to tag
 * expressions, together with listing projects, reading tags and running a folder's scenarios.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import java.util.List;

import org.apache.commons.collections.Bag;
import org.eclipse.core.resources.IProject;

public interface ProjectRepository {
    List<IProject> getAllProjects();
    /**
     * The folder name and expression come first and the project last, unlike the other methods
     * here that take a project.
     */
    void saveSmartFolder(String folderName, String tagExpression, IProject project);
    void deleteSmartFolder(String selectedSmartFolder, IProject project);
    /**
     * The tags come back as a Bag, a collection that keeps a count for each tag.
     */
    Bag allTagsIn(IProject project);
    void executeScenariosInSmartFolder(IProject project, String filterExpression);
    String[] smartFoldersFor(IProject project);
    String smartFolderExpressionFor(String selectedSmartFolder, IProject project);
}
