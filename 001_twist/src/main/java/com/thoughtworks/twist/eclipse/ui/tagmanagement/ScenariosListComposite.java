/*
 * Shows a read-only list of the selected scenario files by name, with extensions removed, one row
 * per file in list order. The single column takes the full width through TableColumnLayout.
 */
package com.thoughtworks.twist.eclipse.ui.tagmanagement;

import com.thoughtworks.twist.core.Scenarios;

import java.io.File;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

class ScenariosListComposite {
    private final List<File> files;

    public ScenariosListComposite(Composite mainPanel, List<File> files) {
        this.files = files;
        Group group = new Group(mainPanel, SWT.NONE);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        group.setLayout(new GridLayout(1, false));
        group.setText("Selected Scenarios: ");

        Composite composite = new Composite(group, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        TableColumnLayout l = new TableColumnLayout();
        composite.setLayout(l);

        // Rows are created directly as TableItems rather than through viewer input, and the header
        // stays hidden.
        final TableViewer tableViewer = new TableViewer(new Table(composite, SWT.NONE));
        tableViewer.setLabelProvider(new FileNameLabelProvider());
        tableViewer.setContentProvider(new ArrayContentProvider());
        tableViewer.getTable().setHeaderVisible(false);
        TableColumn column = new TableColumn(tableViewer.getTable(), SWT.NONE);
        column.setMoveable(true);

        // A weight of 100 gives the only column all the space, with a minimum width of 200.
        l.setColumnData(column, new ColumnWeightData(100, 200));
        initializeTableWithFiles(tableViewer.getTable());
    }

    private void initializeTableWithFiles(Table table) {
        for (File file : files) {
            TableItem item = new TableItem(table, SWT.NONE);
            // The row text is the file name passed through Scenarios.stripExtension, not the full
            // path.
            item.setText(Scenarios.stripExtension(file.getName()));
        }
    }

    private static final class FileNameLabelProvider extends LabelProvider implements ITableLabelProvider {

        /**
         * No image is shown for any column.
         */
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
            // Returns the full file name with its extension, and the element must be a File or the
            // cast throws ClassCastException.
            return (((File) element).getName());
        }

    }

}
