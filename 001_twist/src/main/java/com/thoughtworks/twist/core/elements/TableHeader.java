package com.thoughtworks.twist.core.elements;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.TableQuickFixAction;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.parser.TextToFieldParser;
import com.thoughtworks.twist.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The name of a business-rules table, which names its fixture, and its columns. A column whose
 * name ends with "?" is a verification column: its cells are compared with what the fixture
 * returns; the other columns are inputs.
 */
public class TableHeader {
	private static final String VERIFICATION = "?";
	private final String tableName;
	private final java.util.List<String> columns;

	public TableHeader(String tableName, String[] columns) {
		this.tableName = tableName;
		// Copied so later writes to the caller's array do not reach the header; getColumns returns
		// this list itself, so edits through it do.
		this.columns = new ArrayList<String>(Arrays.asList(columns));
	}

	public TableHeader(Fixture fixture, String[] columns) {
		this(fixture.fixtureName(), columns);
	}

	public String getTablename() {
		return tableName;
	}

	public java.util.List<String> getColumns() {
		return columns;
	}

	public static boolean isVerificationColumn(String column) {
		// Trimmed first, so "total? " with a trailing space still counts as a verification column.
		return column.trim().endsWith(VERIFICATION);
	}

	/**
	 * The line that names the table, written like a workflow title.
	 */
	String nameMarkup() {
		// For a table named "Discounts" this gives "Discounts:".
		return tableName + ":";
	}

	/**
	 * Asks the action for the fixture members the columns need: a setter for each input column and
	 * a method, named after the column without its "?", for each verification column.
	 */
	public void quickFix(TableQuickFixAction action, Language language) {
		for (String column : columns) {
			if (isVerificationColumn(column)) {
				// A verification column is trimmed and loses its "?" before it becomes a method
				// name; an input column goes to setterName and toFieldName as written, spaces
				// included.
				action.verify(language.toMethodName(new TextToFieldParser().parse(StringUtils.trimEnd(column.trim(), VERIFICATION))));
			} else {
				action.setter(language.setterName(column), language.toFieldName(column));
			}
		}
	}
}
