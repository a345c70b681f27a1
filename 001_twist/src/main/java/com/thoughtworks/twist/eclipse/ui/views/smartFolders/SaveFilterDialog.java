/*
 * Builds an SWT shell for saving a filter expression under a name. The shell shows a name field
 * prefilled from the model's selected filter, the expression as a label, an error label, and
 * Overwrite, Create and Cancel buttons. Each edit of the name is checked against the model: a new
 * name enables Create, an existing name enables Overwrite, and an invalid name enables neither.
 * The same check chooses the default button. Create adds a new saved filter and refreshes the
 * table to select it. Overwrite stores the expression under the existing name. Both record the
 * trimmed name for getSavedFilterName and close the shell.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.Bag;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SaveFilterDialog {

	private final SavedFilterModel model;
	private final String filterExpression;
	private Shell dialog;
	private Text filterNameText;
	private Label errorLabel;
	private Button overwriteButton;
	private Button createButton;
	/**
	 * Empty until Create or Overwrite runs; Cancel leaves it empty.
	 */
	private String savedFilterName = "";
	private Button cancelButton;
	private final SavedFilterTable table;
	/**
	 * GridData of the error label. It is assigned in createSpanningLabel and later resized by
	 * createUI and its resize listener, so createSpanningLabel must run before either touches it.
	 */
	private GridData layoutData;
	private Label savedFilterLabel;

	public SaveFilterDialog(String filterExpression, SavedFilterModel model, SavedFilterTable table) {
		this.table = table;
		// Trimmed once here, so Create, Overwrite and the displayed label all use the same
		// expression.
		this.filterExpression = filterExpression.trim();
		this.model = model;
		createShell();
		Composite composite = createParentComposite();
		createUI(composite);
	}

	/**
	 * Widgets are added in row order to the two-column parent: the name caption and field, the
	 * expression caption and value, the error label spanning both columns, then the buttons.
	 */
	private void createUI(Composite composite) {
		filterNameText = createSavedFilterText(composite);
		createLabel(composite, "Filter Expression:");
		createLabel(composite, filterExpression.replace("&", "&&"));
		errorLabel = createSpanningLabel(composite, " ");
		createButtons(composite);
		// Called after createButtons, so the modify listener already attached validates the
		// prefilled name and sets the buttons and the default button for it.
		setCurrentFilter(model.selectedSmartFolder());
		// Packing first gives the composite its natural width. That width then caps the error
		// label, so a long message wraps instead of widening the dialog.
		dialog.pack();
		layoutData.widthHint = composite.getBounds().width;
		dialog.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				// For example, a shell 500 pixels wide gives the label a 480-pixel hint, leaving
				// 20 pixels of margin.
				layoutData.widthHint = dialog.getBounds().width - 20;
				dialog.layout();
			}
		});
	}

	private void setCurrentFilter(String selectedFilter) {
		// When the selected filter is ALL the field starts empty; any other selection is prefilled
		// as the name.
		if (!selectedFilter.equals("ALL")) {
			filterNameText.setText(selectedFilter);
		} else {
			filterNameText.setText("");
		}
	}

	private void closeShell() {
		dialog.close();
	}

	private void createButtons(Composite composite) {
		Composite buttonsComposite = createButtonsComposite(composite);

		overwriteButton = createButton(buttonsComposite, "&Overwrite");
		createButton = createButton(buttonsComposite, "&Create");
		createButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Adds a new filter with the trimmed name and the dialog's expression, then
				// refreshes the table to select it.
				model.createNewSmartFolder(filterNameText.getText().trim(), filterExpression);
				savedFilterName = filterNameText.getText().trim();
				table.refreshAndSelect(savedFilterName);
				closeShell();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		overwriteButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Passes the expression and the name to saveSmartFolder in that order and, unlike
				// Create, leaves the table as it is.
				model.saveSmartFolder(filterExpression, filterNameText.getText().trim());
				savedFilterName = filterNameText.getText().trim();
				closeShell();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		cancelButton = createButton(buttonsComposite, "&Cancel");
		cancelButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				closeShell();
			}
		});

		filterNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// There are three outcomes. An invalid name disables both actions and makes Cancel
				// the default. A name the model already holds enables only Overwrite and makes it
				// the default. A new name enables only Create and makes it the default.
				String folderName = ((Text) e.widget).getText().trim();
				createButton.setEnabled(true);
				overwriteButton.setEnabled(true);
				errorLabel.setText("\n");
				Button focusButton = createButton;
				if (model.isInvalidFolderName(folderName)) {
					errorLabel.setText("Saved filter name cannot be empty or contain logical operators");
					overwriteButton.setEnabled(false);
					createButton.setEnabled(false);
					focusButton = cancelButton;
				} else if (!model.isNotDuplicateFolderName(folderName)) {
					// Ampersands in the stored expression are doubled, so the label shows them
					// literally rather than as mnemonic markers.
					errorLabel.setText(String.format("A saved filter with the name '%s' already exists with expression '%s' ", folderName, model.expressionForFilter(
							folderName).replace("&", "&&")));
					createButton.setEnabled(false);
					focusButton = overwriteButton;
				} else {
					overwriteButton.setEnabled(false);
				}

				dialog.setDefaultButton(focusButton);
				dialog.layout();
			}
		});

		// Cancel stays the default until the first edit validates the name.
		dialog.setDefaultButton(cancelButton);
	}

	private Button createButton(Composite composite, String buttonText) {
		Button button = new Button(composite, SWT.PUSH);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		button.setText(buttonText);
		return button;
	}

	private Composite createButtonsComposite(Composite parent) {
		Composite buttonsComposite = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(SWT.CENTER, SWT.FILL, true, true);
		// Overwrite, Create and Cancel share three equal-width columns.
		layoutData.horizontalSpan = 3;
		buttonsComposite.setLayoutData(layoutData);
		buttonsComposite.setLayout(new GridLayout(3, true));
		return buttonsComposite;
	}

	private Text createSavedFilterText(Composite composite) {

		savedFilterLabel = createLabel(composite, "Saved &filter name:");
		Text filterNameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		filterNameText.setLayoutData(layoutData);
		return filterNameText;
	}

	private Label createLabel(Composite composite, String labelText) {
		Label label = new Label(composite, SWT.WRAP);
		GridData layoutData = new GridData(SWT.LEFT, SWT.FILL, false, false);
		label.setLayoutData(layoutData);
		label.setText(labelText);
		return label;
	}

	/**
	 * Works like createLabel, but the label spans both columns of the parent grid and its GridData
	 * is kept in the layoutData field for later width updates.
	 */
	private Label createSpanningLabel(Composite composite, String labelText) {
		Label label = new Label(composite, SWT.WRAP);
		layoutData = new GridData(SWT.LEFT, SWT.FILL, false, false);
		layoutData.horizontalSpan = 2;
		label.setLayoutData(layoutData);
		label.setText(labelText);
		return label;
	}

	private Composite createParentComposite() {
		Composite composite = new Composite(dialog, SWT.FILL);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(2, false));
		return composite;
	}

	private void createShell() {
		dialog = new Shell(EclipseUtil.activeShell(), 16846000);
		GridLayout layout = new GridLayout(1, false);
		dialog.setLayout(layout);
		dialog.setText("Save filter expression");
		dialog.setImage(TwistCorePlugin.getDefault().getTwistImageRegistry().get("twist_small"));

	}

	public String getSavedFilterName() {
		return savedFilterName;
	}

	public void open() {
		EclipseUtil.packAndShowAtCenter(dialog);

	}

	public static void main(String[] args) {
		// Builds a model over a repository with no projects and three fixed folder names, passes
		// no table, then runs the SWT event loop itself until the shell is disposed.
		SaveFilterDialog filterDialog = new SaveFilterDialog("smoke", new SavedFilterModel(
				new ProjectRepository() {
					public String smartFolderExpressionFor(String selectedSmartFolder, IProject selectedProject) {

						return "";
					}

					public List<IProject> getAllProjects() {

						return Arrays.asList(new IProject[0]);
					}

					public String[] smartFoldersFor(IProject element) {
						return new String[] { "view", "smoke", "execution" };
					}

					public void deleteSmartFolder(String selectedSmartFolder, IProject project) {
					}

					public void saveSmartFolder(String folderName, String tagExpression, IProject project) {
					}

					public Bag allTagsIn(IProject project) {

						return null;
					}

					public void executeScenariosInSmartFolder(IProject project, String filterExpression) {
					}

				}), null);
		filterDialog.dialog.pack();
		filterDialog.dialog.open();
		Display display = filterDialog.dialog.getDisplay();
		while (!filterDialog.dialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
}
