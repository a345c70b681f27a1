/*
 * Supplies the tags of one project from the core plugin's workspace model, as a bag sorted with
 * TagComparator. The workspace is queried again on every call, so results follow the current state
 * of the project.
 */
package com.thoughtworks.twist.eclipse.core.views;

import com.thoughtworks.twist.core.utils.CollectionsUtils;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.utils.TagComparator;

import org.apache.commons.collections.Bag;
import org.eclipse.core.resources.IProject;

public class TagsInProject implements TagSource {
    private IProject project;

    public TagsInProject(IProject project) {
        this.project = project;
    }

    public Bag tags() {
        Bag tagsInWorkspace = TwistCorePlugin.getDefault().getTwistWorkspace().getTagsInProject(project);
        return CollectionsUtils.sort(tagsInWorkspace, new TagComparator());
    }
}
