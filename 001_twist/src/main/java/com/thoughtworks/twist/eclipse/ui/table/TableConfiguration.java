/*
 * Sets up cell editing for a table viewer. It decides which events open a cell editor and turns on
 * keyboard tabbing between cells.
 */
package com.thoughtworks.twist.eclipse.ui.table;

import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;

public class TableConfiguration {

    public static void configureTableViewer(final TableViewer tableViewer) {
        ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(tableViewer) {
            // Because && binds tighter than ||, the Enter check applies only to KEY_PRESSED. Tab
            // traversal, double-click, Enter and programmatic requests start editing, while single
            // clicks and every other key return false, so typing on a selected row does not open
            // an editor.
            protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                // A key press opens the editor only for Enter.
                if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
                	|| event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
                	|| event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.CR
                	|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC) {
                    return true;
                }
                return false;
            }

        };
        
        // Tab moves horizontally and vertically and wraps to the neighbouring row at a row's end.
        // KEYBOARD_ACTIVATION lets key events reach the activation strategy above.
        TableViewerEditor.create(tableViewer, actSupport, ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
                | ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
    }

}
