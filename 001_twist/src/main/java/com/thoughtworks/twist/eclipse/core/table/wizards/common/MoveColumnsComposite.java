/*
 * Builds the vertical pair of >> and << buttons between the two column lists and forwards their
 * clicks to the Mediator as moveColumnRight and moveColumnLeft. The constructor registers with the
 * mediator, creates the buttons and then hooks their listeners. Both buttons start disabled. The
 * mediator's selection handlers turn them on and off through enableMoveToRight and
 * enableMoveToLeft.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.eclipse.core.utils.SelectionAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

class MoveColumnsComposite {
	private final Composite parent;
	private Button addColumnToNewTable;
	private Button removeColumnFromNewTable;
	private final Mediator mediator;

	MoveColumnsComposite(Composite parent, Mediator mediator) {
		this.parent = parent;
		this.mediator = mediator;

		this.mediator.register(this);
		create();
		hookListeners();
	}

	private void create() {
		Composite composite = new Composite(parent, SWT.NONE);
		// Centered vertically so the buttons sit midway between the two lists.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
		composite.setLayout(new GridLayout(1, false));

		addColumnToNewTable = new Button(composite, SWT.PUSH);
		addColumnToNewTable.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		addColumnToNewTable.setText(">>");
		addColumnToNewTable.setToolTipText("Adds the selected column to the table in scenario");
		// Disabled until the mediator sees a selection that may move right.
		addColumnToNewTable.setEnabled(false);

		removeColumnFromNewTable = new Button(composite, SWT.PUSH);
		removeColumnFromNewTable.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		removeColumnFromNewTable.setText("<<");
		removeColumnFromNewTable.setToolTipText("Removes the selected column from the table in the scenario");
		// Disabled until the mediator sees a selected existing column in the scenario list.
		removeColumnFromNewTable.setEnabled(false);
	}

	private void hookListeners() {
		addColumnToNewTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void handleSelection(SelectionEvent e) {
				mediator.moveColumnRight();
			}
		});
		removeColumnFromNewTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void handleSelection(SelectionEvent e) {
				mediator.moveColumnLeft();
			}
		});
	}

	/**
	 * Controls the >> button; the mediator calls it on every selection change in the available
	 * list and after each right move.
	 */
	public void enableMoveToRight(boolean enable) {
		addColumnToNewTable.setEnabled(enable);
	}
	public void enableMoveToLeft(boolean enable) {
		removeColumnFromNewTable.setEnabled(enable);

	}
}
