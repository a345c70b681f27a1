package com.thoughtworks.twist.eclipse.core.editor.table;

import com.thoughtworks.twist.eclipse.core.table.wizards.common.TableValidator;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Shows the columns of a table in the table wizards: a column the user adds is highlighted, an
 * assertion column is bold and a column whose name the validator rejects is red.
 */
public class TableLabelFontColorProvider extends LabelProvider implements ITableLabelProvider, ITableFontProvider,
		ITableColorProvider {

	private final TableValidator validator;
	private Font assertionFont;
	private Color userAddedBackground;

	public TableLabelFontColorProvider(TableValidator validator) {
		this.validator = validator;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		return ((IColumn) element).getName();
	}

	public Font getFont(Object element, int columnIndex) {
		if (!((IColumn) element).isAssertion()) {
			return null;
		}
		// Made once, on first use, from the system font with every entry set bold. It belongs to
		// this provider until dispose().
		if (assertionFont == null) {
			// Must run on the UI thread: Display.getCurrent() is null on any other thread.
			FontData[] fontData = Display.getCurrent().getSystemFont().getFontData();
			for (FontData data : fontData) {
				data.setStyle(SWT.BOLD);
			}
			assertionFont = new Font(Display.getCurrent(), fontData);
		}
		return assertionFont;
	}

	public Color getForeground(Object element, int columnIndex) {
		// The field name is validated, not the name shown in the column.
		if (validator.isValidColumnName(((IColumn) element).getFieldName())) {
			return null;
		}
		// System colours belong to the display and are not disposed here.
		return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
	}

	public Color getBackground(Object element, int columnIndex) {
		if (!((IColumn) element).isUserAdded()) {
			return null;
		}
		// Made once, on first use, and disposed in dispose().
		if (userAddedBackground == null) {
			userAddedBackground = new Color(Display.getCurrent(), 255, 255, 225);
		}
		return userAddedBackground;
	}

	/**
	 * Both fields go back to null, so a later call makes a new font and colour instead of
	 * returning disposed ones.
	 */
	public void dispose() {
		if (assertionFont != null) {
			assertionFont.dispose();
			assertionFont = null;
		}
		if (userAddedBackground != null) {
			userAddedBackground.dispose();
			userAddedBackground = null;
		}
		super.dispose();
	}
}
