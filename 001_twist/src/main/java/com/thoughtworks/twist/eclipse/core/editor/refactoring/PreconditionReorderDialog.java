/*
 * Modal SWT dialog that lets the user reorder preconditions with up and down arrow buttons and
 * returns the resulting list. open builds the shell, the table and the buttons, hooks the
 * listeners, creates a PreconditionReorderHandler and then runs an event loop until the shell is
 * disposed. The handler owns the working order and calls back into this dialog through
 * ReorderCallbacks to redraw rows and enable or disable the arrows. OK and Cancel record their
 * choice in okPressed and close the shell, which ends the loop and decides whether the reordered
 * list or the original list comes back.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.eclipse.utils.ShellConfigurer;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class PreconditionReorderDialog extends Dialog implements PreconditionReorderHandler.ReorderCallbacks {
	private Shell dialog;
	private Composite mainComposite;
	private Table table;
	private Button arrowUpButton;
	private Button arrowDownButton;
	private Button okButton;
	private Button cancelButton;
	private final List<Precondition> initialPreconditions;
	private final Precondition initialSelectedPrecondition;
	private PreconditionReorderHandler preconditionReorderHandler;
	/**
	 * Written by the OK and Cancel listeners just before they close the shell; getNewOrder reads
	 * it to choose between the reordered list and the original one.
	 */
	private boolean okPressed = false;

	public PreconditionReorderDialog(Shell activeShell, List<Precondition> preconditions,
			Precondition selectedPrecondition) {
		super(activeShell);
		initialPreconditions = preconditions;
		initialSelectedPrecondition = selectedPrecondition;
	}

	public List<Precondition> open() {
		initializeDialog();
		createTable();
		addButtons();
		hookEvents();
		// Created after addButtons because the handler's constructor immediately calls the enable
		// and disable callbacks on the arrow buttons.
		preconditionReorderHandler = new PreconditionReorderHandler(
				initialPreconditions, 
				initialSelectedPrecondition, 
				this);
		styleAndOpenDialog();
		// Blocks in the event loop until the shell is disposed.
		return getReorderedPreconditionsList();
	}

	private void styleAndOpenDialog() {
		new ShellConfigurer(dialog, "Reorder").configureShell(350, 350);
		dialog.open();
	}

	private void hookEvents() {
		hookOkCancelButtons();
		setDefaultButton(okButton);
		hookTableEvents();
		hookArrowButtonEvents();
	}

	private void setDefaultButton(Button button) {
		dialog.setDefaultButton(button);
	}

	private void hookArrowButtonEvents() {
		arrowUpButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Passes the selected row's index; the handler swaps that row with the one above
				// and calls drawTable to repaint and reselect it.
				TableItem tableItem = table.getSelection()[0];
				preconditionReorderHandler.moveUp(table.indexOf(tableItem));
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		arrowDownButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				TableItem tableItem = table.getSelection()[0];
				preconditionReorderHandler.moveDown(table.indexOf(tableItem));
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	private void hookTableEvents() {
		table.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				TableItem selection = table.getSelection()[0];
				preconditionReorderHandler.selectionChanged(table.indexOf(selection));
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	private void hookOkCancelButtons() {
		okButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				okPressed = true;
				dialog.close();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		cancelButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				okPressed = false;
				dialog.close();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	private List<Precondition> getReorderedPreconditionsList() {
		Display display = getParent().getDisplay();
		// Computed before the loop and again after every dispatched event, so the value returned
		// reflects okPressed as left by whichever button closed the shell.
		List<Precondition> newOrder = preconditionReorderHandler.getNewOrder(okPressed);
		while (!dialog.isDisposed()) {
			// readAndDispatch handles one pending event and returns false when the queue is empty;
			// sleep then waits for the next event.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
			newOrder = preconditionReorderHandler.getNewOrder(okPressed);
		}
		return newOrder;
	}

	private void createTable() {
		table = new Table(mainComposite, SWT.BORDER | SWT.SINGLE);
		table.setLinesVisible(false);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 200;
		table.setLayoutData(data);
		for (Precondition precondition : initialPreconditions) {
			TableItem tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, precondition.visibleText());
		}
		// Row of the initially selected precondition, found by equals through indexOf on the
		// original list.
		table.select(initialPreconditions.indexOf(initialSelectedPrecondition));
	}

	private void initializeDialog() {
		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		dialog = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER | SWT.MIN | SWT.MAX
				| SWT.RESIZE | SWT.CENTER);
		GridLayout layout = new GridLayout(1, false);
		dialog.setLayout(layout);
		dialog.setText("Reorder Context");
		mainComposite = new Composite(dialog, SWT.NONE);
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns: the table on the left and the arrow group on the right, in the order they
		// are created.
		mainComposite.setLayout(new GridLayout(2, false));
	}

	private void addButtons() {
		addUpDownButtons();
		addOKCancelButtons();
	}

	private void addOKCancelButtons() {
		// The OK/Cancel group sits directly on the shell, so the shell's one-column layout places
		// it below mainComposite.
		Group okCancelGroup = new Group(dialog, SWT.CENTER);
		okCancelGroup.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, true));
		okCancelGroup.setLayout(new GridLayout(2, true));
		cancelButton = createButton(okCancelGroup, "Cancel");
		okButton = createButton(okCancelGroup, "OK");
		okCancelGroup.pack();
	}

	private void addUpDownButtons() {
		Group upDownButtonGroup = new Group(mainComposite, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 20;
		upDownButtonGroup.setLayout(layout);
		upDownButtonGroup.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, true));
		arrowUpButton = new Button(upDownButtonGroup, SWT.ARROW | SWT.UP);
		arrowUpButton.pack();
		arrowDownButton = new Button(upDownButtonGroup, SWT.ARROW | SWT.DOWN);
		arrowDownButton.pack();
	}

	private Button createButton(Composite parent, String buttonLabel) {
		Button button = new Button(parent, SWT.PUSH);
		GridData layoutData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		layoutData.widthHint = 107;
		button.setLayoutData(layoutData);
		button.setText(buttonLabel);
		return button;
	}

	/**
	 * Handler callback: removes all rows, rebuilds them from the handler's current text order, and
	 * selects the moved row.
	 */
	public void drawTable(List<String> preconditionsTexts, int index) {
		table.removeAll();
		for (String precondition : preconditionsTexts) {
			TableItem tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, precondition);
		}
		table.select(index);
	}

	public void disableDownButton() {
		arrowDownButton.setEnabled(false);
	}

	public void disableUpButton() {
		arrowUpButton.setEnabled(false);
	}

	public void enableDownButton() {
		arrowDownButton.setEnabled(true);
	}

	public void enableUpButton() {
		arrowUpButton.setEnabled(true);
	}
}
