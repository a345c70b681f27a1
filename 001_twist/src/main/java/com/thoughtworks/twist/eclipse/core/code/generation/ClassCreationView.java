/*
 * Builds and shows a modal SWT dialog in which the user picks a source folder and package for a
 * new class, then reports the choice back to ClassCreationController. The controller supplies the
 * title language, the action text and the fixture name. Validation callbacks from the selection
 * widget enable or disable Finish and put any error in the label under the heading. Finish hands
 * the chosen source container and package to the controller, Cancel asks it to cancel, and both
 * then close the shell.
 */
package com.thoughtworks.twist.eclipse.core.code.generation;

import com.thoughtworks.twist.eclipse.core.table.wizards.common.SourceAndPackageSelectionWidget;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.SourceAndPackageSelectionWidget.ValidationSpecification;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import org.eclipse.core.resources.IProject;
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

public class ClassCreationView extends Dialog {

	private final IProject project;
	private SourceAndPackageSelectionWidget sourceAndPackageSelectionContainer;
	private Shell dialog;
	private Button okButton;
	private Button cancelButton;
	private final ClassCreationController classCreationController;
	private Label errorLabel;
	/**
	 * Passes validation events from the source and package widget on to notifyStatusChanged.
	 */
	private ValidationSpecification validationListener = new ValidationSpecification() {
		@Override
		public void validationStatusChanged(boolean isValid, String errorMsg) {
			notifyStatusChanged(isValid, errorMsg);
		}
	};

	/**
	 * Uses okButton and errorLabel made by createUI. An invalid status disables Finish and puts
	 * errorMsg where the hint was; a valid one enables Finish and blanks the label.
	 */
	protected void notifyStatusChanged(boolean isValid, String errorMsg) {
		okButton.setEnabled(isValid);
		if (!isValid) {
			errorLabel.setText(errorMsg);
			return;
		}
		errorLabel.setText("");
	}

	public ClassCreationView(Shell parent, IProject project,
			ClassCreationController classCreationController) {
		super(parent);
		this.project = project;
		this.classCreationController = classCreationController;
	}

	/**
	 * Widgets are made afresh on each call, and listeners can only be attached after createUI
	 * because they are added to the buttons it creates.
	 */
	public void open() {
		createUI();
		setControllerAndListeners();
		EclipseUtil.packAndShowAtCenter(dialog);
	}

	private void createUI() {
		createDialog();
		createLabel();
		createSourcePackageSelectionContainer();
		createButtonComposite();
	}

	private void createDialog() {
		dialog = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM
				| SWT.RESIZE);
		// With a language short name of X the title reads "New X Class".
		dialog.setText(new StringBuilder().append("New ")
				.append(classCreationController.language()).append(" Class")
				.toString());
		dialog.setLayout(new GridLayout(1, true));
	}

	private void createLabel() {
		Composite classNameComposite = new Composite(dialog, SWT.NONE);
		classNameComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
				true));
		classNameComposite.setLayout(new GridLayout(1, false));
		Label classNameLabel = new Label(classNameComposite, SWT.NONE);
		classNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		// The heading is the action string followed by the quoted fixture name, so action Create
		// and fixture Login give Create: 'Login'.
		classNameLabel.setText(new StringBuilder()
				.append(classCreationController.getActionString())
				.append(": '")
				.append(classCreationController.getFixtureName())
				.append("'").toString());
		errorLabel = new Label(classNameComposite, SWT.WRAP);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Sets the wrapping width to a quarter of the monitor's client area, so a 1920-pixel-wide
		// area wraps messages at 480 pixels.
		layoutData.widthHint = getParent().getMonitor().getClientArea().width / 4;
		errorLabel.setLayoutData(layoutData);
		errorLabel.setText("You can group your Workflow fixtures into packages. Leave the Package field blank to save to the default package.");
	}

	private void createButtonComposite() {
		Composite buttonBarComposite = createButtonBarComposite();
		// Both buttons start enabled, and Finish is turned off only once the selection widget
		// reports an invalid state. Because Finish is the default button, pressing Enter triggers
		// it.
		okButton = createButton(buttonBarComposite, "&Finish", true);
		cancelButton = createButton(buttonBarComposite, "&Cancel", true);
		dialog.setDefaultButton(okButton);
	}

	private Composite createButtonBarComposite() {
		Composite buttonBarComposite = new Composite(dialog, SWT.NONE);
		buttonBarComposite.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM,
				true, true));
		buttonBarComposite.setLayout(new GridLayout(2, true));
		return buttonBarComposite;
	}

	private Button createButton(Composite okCancelComposite,
			String buttonLabel, boolean enable) {
		Button button = new Button(okCancelComposite, SWT.PUSH);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		button.setText(buttonLabel);
		button.setEnabled(enable);
		return button;
	}

	private void createSourcePackageSelectionContainer() {
		Composite expandBarContainer = new Composite(dialog, SWT.NONE);
		expandBarContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		expandBarContainer.setLayout(new GridLayout(1, false));
		expandBarContainer.setVisible(true);
		sourceAndPackageSelectionContainer = new SourceAndPackageSelectionWidget();
		sourceAndPackageSelectionContainer.createControl(expandBarContainer);
		sourceAndPackageSelectionContainer.init(project);
		sourceAndPackageSelectionContainer
				.setValidationListener(validationListener);
	}

	private void okButtonSelectionListener() {

		okButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A click and a default selection share one path, so both create the element and
				// close the dialog.
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

				// Names are read from the widget before the dialog closes, because closing the
				// shell disposes its child widgets.
				classCreationController.createLanguageElement(
						sourceAndPackageSelectionContainer
								.getSourceContainerName(),
						sourceAndPackageSelectionContainer.getPackageName());
				dialog.close();
			}
		});
	}

	private void cancelButtonSelectionListener() {

		cancelButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// The controller is told before the shell closes, so the operation's cancel
				// behavior runs first.
				classCreationController.cancelCreation();
				dialog.close();
			}
		});
	}

	/**
	 * Must run after createUI, and each call adds another pair of listeners to the same buttons.
	 */
	public void setControllerAndListeners() {
		okButtonSelectionListener();
		cancelButtonSelectionListener();
	}

}
