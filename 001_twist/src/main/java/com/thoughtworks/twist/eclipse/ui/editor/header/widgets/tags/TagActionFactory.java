/*
 * Builds the dropdown menu for a tag: a single Delete action bound to the editor's current
 * scenario, which serves as the Taggable.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.tags;

import com.thoughtworks.twist.core.fragments.Tag;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.DefaultActionFactory;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.DropdownAction;

import java.util.Arrays;
import java.util.List;

public final class TagActionFactory extends DefaultActionFactory<Tag> {

    public TagActionFactory(Editor editor) {
        super(editor);
    }

    @Override
    public List<DropdownAction> createDropdownActions(Tag toApplyOn) {
        // The scenario is read when the menu is built, so the action later removes the tag from
        // that scenario.
        DropdownAction deleteAction = new DeleteTagAction(editor.getScenario(), toApplyOn);
        return Arrays.asList(deleteAction);
    }
}
