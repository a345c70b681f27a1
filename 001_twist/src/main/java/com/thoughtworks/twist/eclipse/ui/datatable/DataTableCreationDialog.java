/*
 * Asks how a new data table should be created: a radio pair chooses between populating all data
 * values and picking them by hand, and a check box chooses whether duplicate values are merged.
 * The radio and check listeners mirror these choices into populateView and merge, and OK turns the
 * two flags into a DataTableFlowAction through DataTableFlowActionFactory before handing it to the
 * listener. Cancel only notifies the listener. open must build the widgets before hooking
 * listeners, since each listener is attached to a widget field that createDialog fills.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DataTableCreationDialog extends Dialog {
	
	private static final String DATA_TABLE_CREATION_TITLE = "Data Table Creation";
	private Shell dialog;
	private Button dataSelectionButtonOne;
	private Button dataSelectionButtonTwo;
	private Button duplicateValueButton;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Both start true to match the initially selected first radio button and the checked box, so
	 * OK without any change asks the factory for the populate-and-merge action.
	 */
	private boolean populateView = true;
	private boolean merge = true;
	private final DataTableDialogListener listener;
	/**
	 * Set by the OK and Cancel handlers; closing the shell any other way calls neither, leaving
	 * this unchanged and the listener uninformed.
	 */
	protected boolean isOkPressed;
	
	public DataTableCreationDialog(Shell parent, DataTableDialogListener listener) {
	        super(parent);
	        this.listener = listener;
	 }

	public void open(){
		createDialog();
		hookListeners();
		EclipseUtil.packAndShowAtCenter(dialog);
	}

	private void createDialog() {
		// Children are appended in order to the one-column grid, so this sequence is the
		// top-to-bottom order of the dialog.
		createShell();
		createLabel("Data Selection");
		createDataSelectionComposite();
		createLabel("Handling Duplicates");
		createDataValueComposite();
		createButtons();
	}
	
	private void createShell() {
		dialog = new Shell(getParent(), SWT.CENTER | SWT.BORDER
          | SWT.APPLICATION_MODAL | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);
		dialog.setLayout(new GridLayout(1, true));
		dialog.setText(DATA_TABLE_CREATION_TITLE);
	}

	private void createLabel(String text) {
		Label label = new Label(dialog, SWT.NONE);
		GridData layoutData2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label.setLayoutData(layoutData2);
		label.setText(text);
	}
	
	private void createDataSelectionComposite() {
		Composite dataSelectionComposite = new Composite(dialog, SWT.BORDER);
		GridLayout gridLayout = new GridLayout();
		dataSelectionComposite.setLayout(gridLayout);
		GridData dataSelectionCompositeLayoutData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		dataSelectionComposite.setLayoutData(dataSelectionCompositeLayoutData);
		dataSelectionButtonOne = new Button(dataSelectionComposite, SWT.RADIO);
		dataSelectionButtonOne.setText("Populate all data values");
		dataSelectionButtonOne.setSelection(true);
		dataSelectionButtonTwo = new Button(dataSelectionComposite, SWT.RADIO);
		dataSelectionButtonTwo.setText("No, I will select data values myself");
	}

	private void createDataValueComposite() {
		Composite duplicateValueComposite = new Composite(dialog, SWT.BORDER);
		GridLayout gridLayout = new GridLayout(1, true);
		duplicateValueComposite.setLayout(gridLayout);
		GridData duplicateValueCompositeLayoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		duplicateValueComposite.setLayoutData(duplicateValueCompositeLayoutData);
		duplicateValueButton = new Button(duplicateValueComposite, SWT.CHECK);
		duplicateValueButton.setText("Merge duplicate data values");
		duplicateValueButton.setSelection(true);
	}
	
	private void createButtons() {
		Composite buttonBarComposite = createButtonBarComposite();
		addHelpToDialog(buttonBarComposite);
		Composite okCancelComposite = new Composite(buttonBarComposite, SWT.NONE);
		GridData layoutData = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
		okCancelComposite.setLayoutData(layoutData);
		okCancelComposite.setLayout(new GridLayout(2, true));
		// Set after attachment yet still honoured, because the composite keeps this GridData
		// object and reads it at layout time.
		layoutData.widthHint = 170;
		// Both buttons start enabled, as nothing has to be entered first.
		okButton = createButton(okCancelComposite, "&OK", true);
		cancelButton = createButton(okCancelComposite, "&Cancel", true);
		dialog.setDefaultButton(okButton);
	}

	private void addHelpToDialog(Composite buttonBarComposite) {
		SWTUtils.configureHelp(buttonBarComposite, getParent());
	}

	private Button createButton(Composite okCancelComposite, String buttonLabel, boolean enable) {
		Button button = new Button(okCancelComposite,   SWT.PUSH);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.setText(buttonLabel);
		button.setEnabled(enable);
		return button;
	}

	private Composite createButtonBarComposite() {
		Composite buttonBarComposite= new Composite(dialog, SWT.NONE);
		buttonBarComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		buttonBarComposite.setLayout(new GridLayout(2, true));
		return buttonBarComposite;
	}
	
	private void hookListeners() {
		hookButtonEvents();
		hookRadioButtonEvents();
	}

	private void hookRadioButtonEvents() {
	    dataSelectionButtonOne.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to the radio losing selection as well as to the one
				// gaining it; checking getSelection keeps only the latter. E.g. choosing the
				// second option fires here with false, which is ignored, and on the second button
				// with true, setting populateView to false.
				if(((Button)e.widget).getSelection()) {
					populateView = true;
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	    dataSelectionButtonTwo.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				if( ((Button) e.widget ).getSelection()) {
					populateView = false;
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	    
	    duplicateValueButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// The box's current state is copied whole, so toggling twice returns merge to
				// true.
				merge = duplicateValueButton.getSelection();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
    }

	private void hookButtonEvents() {
	    okButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				isOkPressed = true;
				// The action is built from the flags before the shell closes and handed over after
				// closing, so the listener runs with the dialog already gone.
				DataTableFlowAction action = DataTableFlowActionFactory.createAction(populateView, merge);
				dialog.close();
				listener.okPressed(action);
			}

			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
		});
	    cancelButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				isOkPressed = false;
				dialog.close();
				// No action is built on cancel; the listener is only told.
				listener.cancelPressed();
			}

			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
		});
    }
}
