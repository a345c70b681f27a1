/*
 * Dropdown action that removes one given tag from a Taggable when run; it is always enabled and
 * has no keyboard accelerator.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.tags;

import com.thoughtworks.twist.core.fragments.Tag;
import com.thoughtworks.twist.core.tag.Taggable;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.DropdownAction;

import org.eclipse.swt.SWT;

final class DeleteTagAction implements DropdownAction {
    private final Taggable taggable;
    private final Tag toApplyOn;

    public DeleteTagAction(Taggable taggable, Tag toApplyOn) {
        this.taggable = taggable;
        this.toApplyOn = toApplyOn;
    }

    public String getLabel() {
        // The ampersand marks D as the menu mnemonic.
        return "&Delete";
    }

    public void execute() {
        taggable.removeTag(toApplyOn);
    }

    public int accelerator() {
        return SWT.NONE;
    }

    public boolean isEnabled() {
        return true;
    }
}
