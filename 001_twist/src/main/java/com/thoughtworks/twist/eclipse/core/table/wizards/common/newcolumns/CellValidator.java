/*
 * Callbacks that check a column name while it is typed and once applied.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns;

import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;

public interface CellValidator {

	void validateTextTyped(String newColumnName);
	void validateEditComplete(IColumn column);
}
