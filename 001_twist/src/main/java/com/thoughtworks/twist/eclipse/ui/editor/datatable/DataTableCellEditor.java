/*
 * A text cell editor that registers its Text with the editor site's focus service under a fixed id
 * and adds a part listener to the site's page. dispose removes both before the control is
 * destroyed.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import com.thoughtworks.twist.eclipse.core.editor.DataTableEditor;
import com.thoughtworks.twist.eclipse.core.editor.table.ScenarioEditorPartListener;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.swt.IFocusService;

public class DataTableCellEditor extends TextCellEditor {

    private final DataTableEditor editor;
    private IPartListener listener;
    private IFocusService service;

    public DataTableCellEditor(Table table, DataTableEditor editor) {
        super(table);
        this.editor = editor;
        // Runs after super(table), which has already created the text control being tracked.
        trackFocus();
    }

    
    private void trackFocus() {
        service = focusService();
        service.addFocusTracker(text, "twistDataTableCellEditor");
        // Uses the same id as the focus tracker registered just above.
        listener = new ScenarioEditorPartListener(text, service, editor, "twistDataTableCellEditor");
        site().getPage().addPartListener(listener);
    }


    private IFocusService focusService() {
        return site().getService(IFocusService.class);
    }


    private IEditorSite site() {
        return editor.getEditorSite();
    }



    /**
     * The tracker and the listener are removed before super.dispose, while text is still the same
     * registered widget.
     */
    public void dispose() {
        service.removeFocusTracker(text);
        site().getPage().removePartListener(listener);
        super.dispose();
    }

}
