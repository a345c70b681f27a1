/*
 * Supplies labels for the rename table. Column 0 shows the field name with font and colours from
 * the wrapped TableLabelFontColorProvider. Any other index shows "true" or "false" for the
 * assertion flag, with null font and colours so the viewer's defaults apply. dispose is forwarded
 * to the wrapped provider.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.rename;

import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;
import com.thoughtworks.twist.eclipse.core.editor.table.TableLabelFontColorProvider;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

class RenameTableLabelFontProvider extends LabelProvider implements ITableLabelProvider, ITableFontProvider,
        ITableColorProvider {

    private static final int COLUMN_NAME_INDEX = 0;
    private final TableLabelFontColorProvider provider;

    public RenameTableLabelFontProvider(TableLabelFontColorProvider provider) {
        this.provider = provider;
    }

    /**
     * Disposing this provider also disposes the wrapped provider passed in by the caller.
     */
    public void dispose() {
        provider.dispose();
    }

    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    /**
     * Every index other than 0 is treated as the assertion column; for example, index 1 on an
     * assertion column shows "true".
     */
    public String getColumnText(Object element, int columnIndex) {
        IColumn column = (IColumn) element;
        if (columnIndex == COLUMN_NAME_INDEX) {
            return ((IColumn) element).getFieldName();
        } else {
            return column.isAssertion() ? "true" : "false";
        }
    }

    public Font getFont(Object element, int columnIndex) {
        if (columnIndex == COLUMN_NAME_INDEX) {
            return provider.getFont(element, columnIndex);
        } else {
            return null;
        }
    }

    public Color getBackground(Object element, int columnIndex) {
        if (columnIndex == COLUMN_NAME_INDEX) {
            return provider.getBackground(element, columnIndex);
        } else {
            return null;
        }
    }

    public Color getForeground(Object element, int columnIndex) {
        if (columnIndex == COLUMN_NAME_INDEX) {
            return provider.getForeground(element, columnIndex);
        } else {
            return null;
        }
    }
}
