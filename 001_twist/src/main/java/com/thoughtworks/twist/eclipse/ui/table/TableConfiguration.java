package com.thoughtworks.twist.eclipse.ui.table;

import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;

public class TableConfiguration {

    public static void configureTableViewer(final TableViewer tableViewer) {
        ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(tableViewer) {
            protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                // Event type and traversal codes are matched as plain numbers; Enter is only
                // accepted with event type 1.
                if (event.eventType == 5
                	|| event.eventType == 3
                	|| event.eventType == 1 && event.keyCode == SWT.CR
                	|| event.eventType == 4) {
                    return true;
                }
                return false;
            }

        };
        
        // 58 is the feature bit set passed to the editor; its meaning follows the SWT/JFace
        // constants.
        TableViewerEditor.create(tableViewer, actSupport, 58);
    }

}
