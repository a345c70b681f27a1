package com.thoughtworks.twist.eclipse.core.editor.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Ties an editor's actions to the editor being the active part, so they are disabled while another
 * part has the focus.
 */
public class EditorActionFactory {

    /**
     * The action starts disabled unless the editor is already active. On activation an action that
     * updates itself (IUpdate) works out its own state; any other action is enabled. The listener
     * is removed when the editor closes.
     */
    public static IAction enableWhenEditorIsActive(final IEditorPart editor, final IAction action) {
        final IWorkbenchPage page = editor.getSite().getPage();
        // The listener only hears later activations, so the current state is set here.
        action.setEnabled(page.getActivePart() == editor);
        page.addPartListener(new IPartListener2() {
            public void partActivated(IWorkbenchPartReference partRef) {
                // getPart(false) does not restore a part that is not yet created. That gives null,
                // which never matches the editor.
                if (partRef.getPart(false) != editor)
                    return;
                if (action instanceof IUpdate)
                    ((IUpdate) action).update();
                else
                    action.setEnabled(true);
            }

            public void partDeactivated(IWorkbenchPartReference partRef) {
                if (partRef.getPart(false) == editor)
                    action.setEnabled(false);
            }

            public void partClosed(IWorkbenchPartReference partRef) {
                if (partRef.getPart(false) == editor)
                    page.removePartListener(this);
            }
        });
        return action;
    }
}
