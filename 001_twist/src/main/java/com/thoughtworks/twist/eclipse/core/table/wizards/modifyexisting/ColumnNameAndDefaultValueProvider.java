/*
 * Supplies the text, fonts and colours for a two-column JFace table whose rows are IColumn
 * objects. Column 0 takes its text and styling from a TableLabelFontColorProvider built around a
 * TableValidator for the given model. Column 1 shows a default value, and any other index yields
 * the text "Bad index".
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.modifyexisting;

import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;
import com.thoughtworks.twist.eclipse.core.editor.table.TableLabelFontColorProvider;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.TableValidator;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class ColumnNameAndDefaultValueProvider extends LabelProvider implements ITableLabelProvider, ITableFontProvider,
        ITableColorProvider {

    private TableLabelFontColorProvider provider;

    public ColumnNameAndDefaultValueProvider(ScenariosModel model) {
        provider = new TableLabelFontColorProvider(new TableValidator(model));
    }

    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    /**
     * The element is cast to IColumn before the index is checked, so every row must be an IColumn.
     * Column 1 is blank unless the column was user-added; for example, a column that already
     * exists in the fixture shows no default value.
     */
    public String getColumnText(Object element, int columnIndex) {
        final IColumn column = (IColumn) element;
        if (columnIndex == 0) {
            return provider.getColumnText(element, columnIndex);
        }
        if (columnIndex == 1) {
            return column.isUserAdded() ? column.defaultValue() : "";
        }
        return "Bad index";
    }

    public Font getFont(Object element, int columnIndex) {
        return provider.getFont(element, columnIndex);
    }

    /**
     * Column 1 returns null colours so the viewer's defaults apply there, and only the name column
     * carries the validator's colouring. Fonts, by contrast, are delegated for both columns.
     */
    public Color getBackground(Object element, int columnIndex) {
        return columnIndex == 1 ? null : provider.getBackground(element, columnIndex);
    }

    public Color getForeground(Object element, int columnIndex) {
        return columnIndex == 1 ? null : provider.getForeground(element, columnIndex);
    }

}
