/*
 * Asks in a modal window whether every row of the named scenario should run when no row is
 * selected, and reports the choice. open builds the shell, message label and button bar in that
 * order, then shows the window centred. Each button records its answer in isOkPressed, tells the
 * DialogListener, and closes the window. The window only exists after open, so the fields holding
 * widgets stay null until then.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.ScenarioUtils;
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

public class TDSExecutionDialog extends Dialog {

	private final String scenarioName;
	private Shell dialog;
	private Button okButton;
	private Button cancelButton;
	protected boolean isOkPressed;
	private final DialogListener listener;

	public TDSExecutionDialog(Shell parent, String scenarioName, DialogListener listener) {
		super(parent);
		this.scenarioName = scenarioName;
		this.listener = listener;
	}

	/**
	 * The shell must exist before the label and buttons, because they are created as its children.
	 * Listeners can only be hooked once both buttons exist.
	 */
	private void createUI() {
		createDialog();
		createLabel();
		createButtons();
		hookButtonEvents();
	}

	private void createLabel() {
		Label label = new Label(dialog, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText("No Row Selected.\nDo you want all rows to be executed ?");
	}

	private void createDialog() {
		// APPLICATION_MODAL blocks input to the other windows of the application while this one is
		// open. The title, min, max and resize flags give it the usual window decorations.
		dialog = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);
		dialog.setLayout(new GridLayout(1, true));
		dialog.setText(new StringBuilder("Executing Scenario '").append(ScenarioUtils.asScenarioName(scenarioName)).append("'").toString());
	}

	public void open() {
		createUI();
		EclipseUtil.packAndShowAtCenter(dialog);
	}

	private void createButtons() {
		// The bar is a two-column grid: the help control goes in the left cell and the OK/Cancel
		// pair in the right cell.
		Composite buttonBarComposite = createButtonBarComposite();
		addHelpToDialog(buttonBarComposite);
		Composite okCancelComposite = new Composite(buttonBarComposite, SWT.NONE);
		GridData layoutData = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
		okCancelComposite.setLayoutData(layoutData);
		okCancelComposite.setLayout(new GridLayout(2, true));
		// The hint is set after setLayoutData, but it still counts because it is the same GridData
		// object the layout reads.
		layoutData.widthHint = 170;
		okButton = createButton(okCancelComposite, "&OK", true);
		cancelButton = createButton(okCancelComposite, "&Cancel", true);
		// Making OK the default button means pressing Enter chooses it.
		dialog.setDefaultButton(okButton);
	}

	private void addHelpToDialog(Composite buttonBarComposite) {
		SWTUtils.configureHelp(buttonBarComposite, getParent());
	}

	private Button createButton(Composite okCancelComposite, String buttonLabel,
			boolean enable) {
		Button button = new Button(okCancelComposite, SWT.PUSH);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.setText(buttonLabel);
		button.setEnabled(enable);
		return button;
	}

	private Composite createButtonBarComposite() {
		Composite buttonBarComposite = new Composite(dialog, SWT.NONE);
		buttonBarComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		buttonBarComposite.setLayout(new GridLayout(2, true));
		return buttonBarComposite;
	}

	private void hookButtonEvents() {
		// Each answer handler sets the flag before calling the listener, so the listener can read
		// isOkPressed. Closing comes last, after the listener has been told.
		okButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				isOkPressed = true;
				listener.okPressed();
				dialog.close();
			}

			// A click is routed to the default-selection handler, so a mouse press and keyboard
			// activation act the same way.
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
		});
		cancelButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				isOkPressed = false;
				listener.cancelPressed();
				dialog.close();
			}

			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
		});
	}

}
