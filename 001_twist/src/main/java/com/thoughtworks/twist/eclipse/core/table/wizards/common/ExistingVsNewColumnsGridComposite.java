/*
 * Builds the table wizard's three-part layout: available columns on the left, move buttons in the
 * middle and the scenario table's columns on the right, with an add/remove-columns button
 * underneath. Each part registers with the shared Mediator, which routes events between them. The
 * constructor registers this object, and initialize then creates the widgets. When a table is
 * chosen, the mediator calls notifyTableChanged, which records the table name and enables the
 * button.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.utils.SelectionAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ExistingVsNewColumnsGridComposite {
	private final Composite parent;
	private final Mediator mediator;
	private Button addColumn;
	private String tableName;
	private final Language language;
	private final ScenariosModel model;

	public ExistingVsNewColumnsGridComposite(Composite parent, Mediator mediator, ScenariosModel model) {
		this.parent = parent;
		this.mediator = mediator;
		this.model = model;
		this.language = model.getLanguage();
		this.mediator.register(this);
	}

	public void initialize() {
		Composite composite = new Composite(parent, 1);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three grid columns hold the three side-by-side parts; the label and button below span
		// all three.
		composite.setLayout(new GridLayout(3, false));

		AvailableColumns availableColumns = new AvailableColumns(new ColumnsInTableView(model));
		availableColumns.createPartControl(composite, mediator, language);

		// registers itself with the mediator
		new MoveColumnsComposite(composite, mediator);

		ColumnsInScenario columnsInNewTable = new ColumnsInScenario(new ColumnsInTableView(model));
		columnsInNewTable.createPartControl(composite, mediator, language);

		// A label with no text that spans the full row and separates the lists from the button.
		Label label = new Label(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.CENTER, SWT.BOTTOM, false, false);
		gridData.horizontalSpan = 3;
		label.setLayoutData(gridData);

		addColumn = new Button(composite, SWT.PUSH);
		gridData = new GridData(SWT.CENTER, SWT.BOTTOM, false, false);
		gridData.horizontalSpan = 3;
		addColumn.setLayoutData(gridData);
		addColumn.setText("&Add/Remove new columns");
		// Stays disabled until notifyTableChanged supplies the table name that the dialog needs.
		addColumn.setEnabled(false);
		addColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void handleSelection(SelectionEvent e) {
				mediator.showAddRemoveColumnsDialog(tableName, parent.getShell());
			}
		});
	}


	public void notifyTableChanged(String tableName) {
		this.tableName = tableName;
		addColumn.setEnabled(true);
	}

}
