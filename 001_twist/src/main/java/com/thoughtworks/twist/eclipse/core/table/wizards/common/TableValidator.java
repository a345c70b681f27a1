/*
 * Checks wizard input against a ScenariosModel: table names, column names, duplicate columns and
 * whether two names share a class name.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.core.execution.LanguageValidationCallback;
import com.thoughtworks.twist.core.parser.WorkflowNameParser;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;

import java.util.Collection;

public class TableValidator {

	private final ScenariosModel model;

	public TableValidator(ScenariosModel model) {
		this.model = model;
	}

	/**
	 * "$" is rejected outright before parsing, e.g. "Foo$Bar"; otherwise the parsed workflow name
	 * must be a valid class name in the model's language.
	 */
	public boolean isValidTableName(String tableName) {
		if (noDollar(tableName)
				&& model.getLanguage().isValidClassName(
						new WorkflowNameParser().parse(tableName),
						LanguageValidationCallback.NONE))
			return true;
		return false;
	}

	public boolean fixtureExists(String text) {
		return model.fixtureExists(text);
	}

	/**
	 * A column is valid only if its setter is not setup or teardown and the validation model
	 * accepts it.
	 */
	public boolean isValidColumnName(String value) {
		if (isNotSetupOrTearDown(value)
				&& model.getValidationModel().isValidTableColumn(value))
			return true;
		return false;
	}

	/*
	 * Columns whose setter is the setup or teardown method are not accepted
	 * as table columns.
	 */
	private boolean isNotSetupOrTearDown(String columnName) {
		boolean isSetupOrTearDown = "setup".equalsIgnoreCase(model
				.setterForColumn(columnName))
				|| "teardown".equalsIgnoreCase(model.setterForColumn(columnName));
		return !isSetupOrTearDown;
	}

	/**
	 * Identity is skipped so a column already in the collection is not reported as a duplicate of
	 * itself.
	 */
	public boolean isDuplicate(IColumn column, Collection<IColumn> columns) {
		for (IColumn existingColumn : columns) {
			if (column == existingColumn)
				continue;
			if (column.isSame(existingColumn))
				return true;
		}
		return false;
	}

	/**
	 * Names are the same when they map to one class name, even if their text differs.
	 */
	public boolean isSame(String tableName, String anotherName) {
		return model.toClassName(tableName).equals(model.toClassName(anotherName));
	}

	public boolean isNotValidTableName(String newName) {
		return !isValidTableName(newName);
	}

	private boolean noDollar(String tableName) {
		return !tableName.contains("$");
	}

}
