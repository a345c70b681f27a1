/*
 * Turns edits to a scenario table into undoable Eclipse operations that update the table's fixture
 * code, and runs them through the workbench operation history. Each public method builds its
 * operation from the table, the document and the runtime language and project of the
 * ScenariosModel, then executes it. An ExecutionException is rethrown wrapped in a
 * RuntimeException. A rename puts the column changes and the table-name change into one operation,
 * a modification updates an existing fixture's columns, and a creation generates a new fixture
 * class in a chosen source folder and package.
 */
package com.thoughtworks.twist.eclipse.core.code.generation;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.elements.TableHeader;
import com.thoughtworks.twist.core.parser.CommentParser;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.editor.quickassist.TableFixtureAsClass;
import com.thoughtworks.twist.eclipse.core.editor.quickassist.TableRenameOperation;
import com.thoughtworks.twist.eclipse.core.editor.quickassist.UpdateExistingTableOperation;
import com.thoughtworks.twist.eclipse.core.table.wizards.IChange;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.SourceContainerAndPackageFragmentProvider;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.TableNameChange;
import com.thoughtworks.twist.eclipse.core.table.wizards.rename.RenameColumn;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;

public class FixtureGenerator {

	private final ScenariosModel model;

	public FixtureGenerator(ScenariosModel model) {
		this.model = model;
	}

	public void renameTable(Table original, List<RenameColumn> afterRenameColumns, IDocument doc, String newName,
			Presentation presentation) {
		try {
			IOperationHistory operationHistory = OperationHistoryFactory.getOperationHistory();
			IUndoableOperation updater = doRenameTable(original, afterRenameColumns, doc, newName, presentation);
			operationHistory.execute(updater, new NullProgressMonitor(), null);
		} catch (final ExecutionException e) {
			throw new RuntimeException(e);
		}
	}

	private IUndoableOperation doRenameTable(Table originalTable, List<RenameColumn> afterRenameColumns,
			IDocument doc, String newFixtureName, Presentation presentation) {
		// Column changes come first and the table-name change, if there is one, comes last. Column
		// changes are keyed by the original fixture name. For example, renaming Login to Sign In
		// with one renamed column yields two changes.
		List<IChange> changes = new ArrayList<>();

		String originalFixtureName = originalTable.getTableName();
		List<IChange> columnChanges = asColumnChanges(afterRenameColumns, originalFixtureName);
		changes.addAll(columnChanges);

		if (tableHasBeenRenamed(originalFixtureName, newFixtureName)) {
			changes.add(new TableNameChange(originalFixtureName, newFixtureName));

		}
		return new TableRenameOperation("Rename Table", doc, changes, model.runtimeLanguage(), model.getProject(),
				presentation);
	}

	/**
	 * Columns whose isRenamed is false add nothing, so an unchanged header gives an empty list.
	 */
	private List<IChange> asColumnChanges(List<RenameColumn> columns, String originalFixtureName) {
		List<IChange> changes = new ArrayList<>();
		for (RenameColumn column : columns) {
			if (column.isRenamed()) {
				changes.add(column.asChange(originalFixtureName));
			}
		}
		return changes;
	}

	/**
	 * The comparison is case-sensitive, so Login to login counts as a rename.
	 */
	private boolean tableHasBeenRenamed(String old, String newName) {
		return !old.equals(newName);
	}

	public void modifyTable(Table table, final IDocument document, String[] newColumns) {

		try {
			IUndoableOperation updater = modifyTableOperation(table.getHeader(), document, newColumns);
			OperationHistoryFactory.getOperationHistory().execute(updater, null, null);
		} catch (final ExecutionException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Protected, so a subclass can supply another operation. The class name comes from parsing the
	 * table name with CommentParser and converting the result with the model's language, and the
	 * presentation refresh does nothing.
	 */
	protected IUndoableOperation modifyTableOperation(TableHeader header, final IDocument document, String[] newColumns) {
		return new UpdateExistingTableOperation("Update Table '" + header.getTablename() + "'", document,
				model.runtimeLanguage(), model.getProject(), model.getLanguage().toClassName(new CommentParser().parse(header
						.getTablename())), header, "", new Presentation() {
					@Override
					public void refreshPresentation() {
					}
				}, newColumns);
	}

	public void createNewTable(Table table, IDocument document, SourceContainerAndPackageFragmentProvider provider) {
		try {
			IUndoableOperation updater = newTableOperation(table, document, provider);
			IStatus status = OperationHistoryFactory.getOperationHistory().execute(updater, null, null);
			// Only ERROR severity becomes an exception, carrying the table name and the status's
			// exception; any other status returns normally.
			if (IStatus.ERROR == status.getSeverity()) {
				throw new RuntimeException("Unable to create a new table [" + table.getTableName() + "]. ", status.getException());
			}
		} catch (final ExecutionException e) {
			throw new RuntimeException(e);
		}

	}

	protected IUndoableOperation newTableOperation(Table table, final IDocument document, SourceContainerAndPackageFragmentProvider provider) {
		// The source container and package are read from the provider once, when the operation is
		// built.
		TableFixtureAsClass tableSourceGenerator = new TableFixtureAsClass("Create Table", document,
				model.runtimeLanguage(), model.getProject(), model.toClassName(table), provider.getSourceContainerName(),
				provider.getPackageName(), table.getHeader(), new Presentation() {
					@Override
					public void refreshPresentation() {
					}
				});
		return tableSourceGenerator;
	}

}
