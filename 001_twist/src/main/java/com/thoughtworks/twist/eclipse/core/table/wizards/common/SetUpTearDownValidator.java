/*
 * Rejects a value when its field name, turned into a method name by the Language, equals setup or
 * teardown, ignoring case; any other value is valid.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.eclipse.core.editor.table.Column;

public class SetUpTearDownValidator {

	private final Language model;

	public SetUpTearDownValidator(Language language) {
		this.model = language;
	}

	public boolean isValidColumn(String value) {
		String columnName = Column.createNew(value).getFieldName();
		if (model.toMethodName(columnName).equalsIgnoreCase("setup")) {return false;}
		if (model.toMethodName(columnName).equalsIgnoreCase("teardown")) {return false;}
		return true;
	}
}
