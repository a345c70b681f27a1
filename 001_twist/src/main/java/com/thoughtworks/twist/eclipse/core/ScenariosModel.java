/*
 * Project-level model behind scenario editing. It rewrites tables inside an IDocument, turns
 * column lists into names and default values, and derives setter, assertion and class names
 * through the runtime language. It also lists the project's scenarios and table fixtures. Tables
 * are written back by replacing text from a line's start offset with the table's markup, so
 * callers must give the exact length of the text being replaced. The validation model is optional
 * at construction; when absent, it is fetched from the plugin on first use and then kept.
 */
package com.thoughtworks.twist.eclipse.core;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.elements.TableHeader;
import com.thoughtworks.twist.core.elements.TableRow;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.parser.WorkflowTitleLineParser;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.editor.table.Column;
import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;
import com.thoughtworks.twist.language.core.LanguageValidationModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class ScenariosModel  {

	private final IProject project;
	private RuntimeLanguage<IJavaElement> runtime;
	/**
	 * Maps a column to its default value, for asColumnDefaultValues.
	 */
	private static final Transformer DEFAULT_VALUES_TRANSFORMER = new Transformer() {
		public Object transform(Object input) {
			return ((IColumn) input).defaultValue();
		}
	};

	private static final Transformer COLUMN_NAME_TRANSFORMER = new Transformer() {
		public Object transform(Object input) {
			return ((IColumn) input).getName();
		}
	};

	private LanguageValidationModel validationModel;

	public ScenariosModel(IProject project, RuntimeLanguage runtime) {
		this(project, runtime, null);
	}

	public ScenariosModel(IProject project, RuntimeLanguage runtime, LanguageValidationModel validationModel) {
		this.project = project;
		this.runtime = runtime;
		this.validationModel = validationModel;
	}

	public void insertTableInScenario(Table table, IDocument document, int actualLine, int lengthToReplace) {
		updateDocument(table, document, actualLine, lengthToReplace);
	}

	private void updateDocument(Table table, IDocument document, int actualLine, int replacementLength) {
		try {
			// The replaced range starts at the line's first character. An invalid line or length
			// surfaces as a RuntimeException wrapping BadLocationException.
			document.replace(document.getLineOffset(actualLine), replacementLength, table.elementMarkupText());
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
	}

	public void updateTableInScenario(Table table, IDocument document, List<Column> columns) {
		// The start line and old markup length are read before modify changes the table. The old
		// length decides how much document text the new markup replaces.
		int startLineNumber = table.actualStartLineNumber();
		int tableLength = table.elementMarkupText().length();
		List<String> columnNames = asColumnNames(columns);
		String[] columnDefaultValues = asColumnDefaultValues(columns);
		table.modify(columnNames.toArray(new String[] {}), columnDefaultValues);
		updateDocument(table, document, startLineNumber, tableLength);
	}

	private static String[] asColumnDefaultValues(List<Column> columns) {
		return transform(columns, DEFAULT_VALUES_TRANSFORMER).toArray(new String[] {});
	}

	private static List<String> transform(Collection<Column> columns, Transformer transformer) {
		List<String> transformedValues = new ArrayList<String>();
		// Adding to the transformed view transforms each column and stores the result in
		// transformedValues, keeping the columns' order.
		Collection transformedCollection = CollectionUtils.transformedCollection(transformedValues, transformer);
		transformedCollection.addAll(columns);
		return transformedValues;
	}

	public static List<String> asColumnNames(Collection<Column> columns) {
		return transform(columns, COLUMN_NAME_TRANSFORMER);
	}

	public List<Scenario> getScenarios() {
		return TwistCorePlugin.getDefault().getTwistWorkspace().getScenariosInProject(project);
	}

	public Table createEmptyTable(Fixture fixture, String[] columns, NewLine newline, int actualLine) {
		TableHeader header = new TableHeader(fixture, columns);
		Table table = new Table(actualLine, header, newline);
		// One blank row sized to the column count, so the new table has a row to fill; three
		// columns give a blank row of three cells.
		TableRow emptyRow = TableRow.blankTableRow(columns.length);
		table.addRow(emptyRow);
		return table;
	}

	public Language getLanguage() {
		return runtime.language();
	}

	public IProject getProject() {
		return project;
	}

	public RuntimeLanguage<IJavaElement> runtimeLanguage() {
		return runtime;
	}

	public LanguageValidationModel getValidationModel() {
		// Fetched once and cached; later calls reuse it.
		if(validationModel == null) {
			validationModel = TwistCorePlugin.getDefault().validationModel(project);
		}
		return validationModel;
	}

	public Collection<Fixture> getAllTableFixtures() {
		// Built fresh from the project's current scenarios on each call.
		Scenarios scenarios = new Scenarios(runtime, getScenarios());
		return scenarios.allUniqueTableFixtures();
	}

	public Set<Column> columnsFromFixture(Table table) {
		// LinkedHashSet keeps the runtime's member order and drops columns that compare equal.
		Set<Column> columns = new LinkedHashSet<Column>();
		for (String setter : runtime.tableMembersFor(table.asFixture())) {
			String existingColumn = runtime.language().fromElementName(setter);
			columns.add(Column.createExisting(existingColumn));
		}
		return columns;
	}

	public Set<String> columnsFromScenario(Table table) {
		Set<String> columns = new LinkedHashSet<String>();
		for (String colName : table.getHeader().getColumns()) {
			columns.add(colName);
		}
		return columns;
	}

	public String setterForColumn(String fieldName) {
		// A verification column maps to an assertion method name instead of a setter.
		if (TableHeader.isVerificationColumn(fieldName)) {
			return asAssertionMethod(fieldName);
		}
		return this.runtime.language().setterName(fieldName);
	}

	public String asAssertionMethod(String assertionColumn) {
		return runtime.language().toMethodName(StringUtils.trimEnd(assertionColumn, "?"));
	}

	public String setterForColumn(IColumn column) {
		return setterForColumn(column.getName());
	}

	public String toClassName(Table table) {
		return getLanguage().toClassName(table.getTableName());
	}

	public String toClassName(String name) {
		// The name is parsed as a workflow title line first, and the result is converted to a
		// class name.
		return getLanguage().toClassName(new WorkflowTitleLineParser().parse(name));
	}

	public boolean fixtureExists(String name) {
		// Looks up the derived class name in the validation model, fetching the model if it is not
		// yet set.
		return getValidationModel().fixtureExists(toClassName(name));
	}

}
