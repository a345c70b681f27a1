/*
 * Pluggable rules that decide whether an editor menu action is enabled, each given the current
 * text selection, display and editor. The constants hold no state, so one instance serves every
 * action that uses it. The clipboard rule also requires the editor-enabled rule to pass.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.eclipse.core.editor.Editor;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;

interface EnablementStrategy {
    public static EnablementStrategy ENABLE_WHEN_TEXT_SELECTION_NOT_EMPTY = new EnablementStrategy() {
        public boolean isEnabledState(TextSelection selection, Display display, Editor editor) {
            // A null selection and an empty one (length 0) both count as nothing selected.
            if(selection == null || selection.getLength() == 0)
                return false;
            return true;
        }
    };

    public static EnablementStrategy ENABLE_WHEN_CLIPBOARD_NOT_EMPTY = new EnablementStrategy() {
        public boolean isEnabledState(TextSelection selection, Display display, Editor editor) {
            Clipboard clipboard = new Clipboard(display);
            TextTransfer textTransfer = TextTransfer.getInstance();
            String textData = (String) clipboard.getContents(textTransfer);
            // The SWT clipboard holds native resources, so it is disposed right after the read.
            clipboard.dispose();
            // The constant declared below can be used here because it is read when this method
            // runs, after all interface fields are initialized.
            if ((textData == null) || !ENABLE_WHEN_EDITOR_IS_ENABLED.isEnabledState(selection, display, editor))
                return false;
            return true;
        }
    };

    public static EnablementStrategy ENABLE_WHEN_EDITOR_IS_ENABLED = new EnablementStrategy() {
        public boolean isEnabledState(TextSelection selection, Display display, Editor editor) {
            return editor.isEditEnabled();
        }
    };

    public static EnablementStrategy ENABLE_ON_LIST_STRATEGY = new EnableOnUnimplementedListStrategy();
    public boolean isEnabledState(TextSelection selection, Display display, Editor editor);
}
