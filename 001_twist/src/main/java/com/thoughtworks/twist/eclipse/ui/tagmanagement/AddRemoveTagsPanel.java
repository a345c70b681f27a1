/*
 * Lays out the add and remove tag groups in one borderless column and cross-wires them. Pressing
 * either group's button notifies the outside tag modifier, the other group and the group itself.
 */
package com.thoughtworks.twist.eclipse.ui.tagmanagement;

import com.thoughtworks.twist.eclipse.core.tagmanagement.AddRemoveTagOptionSelection;
import com.thoughtworks.twist.eclipse.core.views.TagSource;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

class AddRemoveTagsPanel {
    public AddRemoveTagsPanel(Composite toolBarPanel, AddRemoveTagOptionSelection tagsModifier, TagSource tagInProject, TagSource tagsInScenarios) {
        Composite composite = new Composite(toolBarPanel, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        composite.setLayout(gridLayout);

        // The add group is created first, so it sits above the remove group in the single-column
        // layout.
        AddTagsGroup addTagsGroup = new AddTagsGroup(composite, tagInProject);
        RemoveTagsGroup removeTagsGroup = new RemoveTagsGroup(composite, tagsInScenarios);

        // Each button is registered in the order tagsModifier, then the other group, then itself.
        // Adding puts tags into the remove table and clears the add box, and removing drops them
        // from both groups' lists.
        addTagsGroup.addSelectionListener(tagsModifier);
        addTagsGroup.addSelectionListener(removeTagsGroup);
        addTagsGroup.addSelectionListener(addTagsGroup);

        removeTagsGroup.addSelectionListener(tagsModifier);
        removeTagsGroup.addSelectionListener(addTagsGroup);
        removeTagsGroup.addSelectionListener(removeTagsGroup);

    }

}
