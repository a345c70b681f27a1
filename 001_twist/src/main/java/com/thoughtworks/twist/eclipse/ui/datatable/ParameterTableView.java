/*
 * An Eclipse view that shows the parameter table as a two-column JFace table of name and value,
 * with Merge, Remove, OK and Cancel buttons beneath it. It owns a ParameterTableController,
 * created fresh by initialize, which must run after the SWT controls exist and before clicks or
 * button presses reach the controller. The flow action set through dataTableAction is passed with
 * every click, so the action decides how rows are added. Button presses and cell edits go to the
 * controller, which calls back into the view to reset the input, refresh rows and enable or
 * disable buttons. The OK button tracks whether the table shows any rows.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;
import com.thoughtworks.twist.eclipse.ui.editor.ParameterClickAdaptor;
import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;

public class ParameterTableView extends ViewPart implements ParameterClickAdaptor.ParameterClickListener {

    public static final String VIEW_ID = ParameterTableView.class.getName();
    public static final String VIEW_CONTEXT_ID = "com.thoughtworks.twist.eclipse.ui.datatable.ParameterTableView.context";

    /**
     * Static, so every instance shares the editor last passed to getView; the Merge and Remove
     * handlers refresh that editor after changing rows.
     */
    private static Editor editor;
	private TableViewer viewer;
    private Table table;
    private ParameterTableController controller;
    private Button mergeButton;
    private DataTableFlowAction action;
    private Button removeButton;
    private Button okButton;

    /**
     * Records the editor before looking up the view, so the button handlers later refresh the
     * editor that opened it.
     */
    public static ParameterTableView getView(Editor editor) {
        ParameterTableView.editor = editor;
        return SWTUtils.view(ParameterTableView.class);
	}

    public void addListener(DataTableViewListener dataTableViewListener) {
        controller.addListener(dataTableViewListener);
    }

    @Override
    public void createPartControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // A one-column grid puts the table in the space above and the button row below it.
        composite.setLayout(new GridLayout(1, false));
        createTable(composite);
        // The viewer wraps the table created just before it, so createTable must run first. The
        // column properties are the names the cell modifier receives as its property argument.
        createTableViewer();
        configureTable();
        createButtonComposite(composite);
    }

    private void createTable(Composite composite) {
        // SWT.MULTI lets several rows be selected at once, which Merge and Remove work on.
        table = new Table(composite, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        table.setLayoutData(gridData);
    }

    private void createTableViewer() {
        viewer = new TableViewer(table);
        viewer.setContentProvider(new ContentProvider());
        viewer.setLabelProvider(new LabelProvider());
        viewer.setColumnProperties(new String[] { ParameterTableController.PARAMETER_NAME, ParameterTableController.PARAMETER_VALUE });
    }

    private void configureTable() {
        addTableColumns(table);
        attachEditors(table);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        attachListeners();
    }

    @Override
    public void dispose() {
        // Listeners still hear that the view is hidden when it is closed some other way;
        // controller is null if initialize never ran.
        if (controller != null) {
            controller.fireViewHidden();
        }
        super.dispose();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getAdapter(Class adapter) {
        if (IContextProvider.class.equals(adapter)) {
            return new IContextProvider() {

                public IContext getContext(Object target) {
                    return HelpSystem.getContext("com.thoughtworks.twist.help.view_stacktrace");
                }

                public int getContextChangeMask() {
                    return 0;
                }

                public String getSearchExpression(Object target) {
                    return null;
                }
            };
        } else
            return super.getAdapter(adapter);
	}

	public void refreshView(List<SelectedParameter> params) {
		viewer.setInput(params);	
	}

	/**
	 * Drops the old controller's listeners so they stop getting events, empties the table, then
	 * starts a new controller with an empty model; listeners must be added after this call.
	 */
	public void initialize() {
        if (controller != null)
            controller.clearListeners();
        clearTable();
        controller = new ParameterTableController(this);
        table.setVisible(true);
    }

    public void parameterClicked(ClickedParameter clickedParameter) {        
        controller.parameterClicked(clickedParameter, action);
    }

    public void parameterClicked(List<SelectedParameter> parameters) {
        controller.parameterClicked(parameters, action);
    }

    @Override
    public void setFocus() {
        table.setFocus();
    }

    /**
     * Also rechecks the OK button, so it is enabled only while the table shows at least one row.
     */
    protected void setInput(List<SelectedParameter> parameterRows) {
        viewer.setInput(parameterRows);
        setOkButton();
    }

    void hideView() {
        getSite().getPage().hideView(this);
    }

    /**
     * Counts the items the table currently displays, not the rows in the model.
     */
    int getNumberOfRows() {
        return table.getItems().length;
    }

    private void addColumn(final Table table, String columnName, int column) {
        TableColumn tableColumn = new TableColumn(table, SWT.LEFT, column);
        tableColumn.setText(StringUtils.toSmallCaseWithFirstLetterCapital(columnName));
        tableColumn.pack();
    }

    private void createButtonComposite(Composite composite) {
        Composite buttonComposite = new Composite(composite, SWT.NONE);
        // Two equal-width columns put Merge and Remove on one line and OK and Cancel on the next.
        GridLayout buttonLayout = new GridLayout(2, true);
        buttonLayout.verticalSpacing = 30;
        buttonComposite.setLayout(buttonLayout);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        buttonComposite.setLayoutData(gridData);
        removeMergeButtons(buttonComposite);
        okCancelButtons(buttonComposite);
    }

    private void removeMergeButtons(Composite panel) {
        GridData layout = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        layout.widthHint = 100;
        mergeButton = new Button(panel, SWT.PUSH);
        mergeButton.setText("&Merge");
        mergeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (controller != null) {
                    // The table's selection indices are passed straight on and treated as
                    // positions in the model's row list.
                    controller.merge(table.getSelectionIndices());
                    editor.refresh();
                }
            }
        });
        mergeButton.setLayoutData(layout);
        mergeButton.setEnabled(false);

        removeButton = new Button(panel, SWT.PUSH);
        removeButton.setText("&Remove");
        removeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (controller != null) {
                    // After a removal nothing is selected, so Remove is turned off and OK is
                    // rechecked against the now shorter table.
                    controller.remove(table.getSelectionIndices());
                    editor.refresh();
                    removeButton.setEnabled(false);
                    setOkButton();
                }
            }
        });
        removeButton.setLayoutData(layout);
        removeButton.setEnabled(false);
    }

    private void okCancelButtons(Composite panel) {
        GridData layout = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        layout.widthHint = 100;
        okButton = new Button(panel, SWT.PUSH);
        okButton.setText("&OK");
        okButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // finish hides the view itself when rows exist, and cancels when none do.
                controller.finish();
            }
        });
        okButton.setLayoutData(layout);
        okButton.setEnabled(false);

        Button cancel = new Button(panel, SWT.PUSH);
        cancel.setText("&Cancel");
        cancel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The view is hidden whether or not a controller has been created.
                if (controller != null)
                    controller.cancel();
                hideView();
            }
        });
        cancel.setLayoutData(layout);
    }

    private void addTableColumns(Table table) {
        addColumn(table, ParameterTableController.PARAMETER_NAME, 0);
        addColumn(table, ParameterTableController.PARAMETER_VALUE, 1);
    }

    private void attachEditors(final Table table) {
        viewer.setCellModifier(new ICellModifier() {
            public boolean canModify(Object element, String property) {
                // Only the name column can be edited; the values come from the clicked parameters.
                return ParameterTableController.PARAMETER_NAME.equals(property);
            }

            public Object getValue(Object element, String property) {
                return ((SelectedParameter)element).parameterName;
            }

            public void modify(Object element, String property, Object value) {
                // JFace passes the table item here rather than the row element, so the row is read
                // from the item's data.
                TableItem tableItem = (TableItem) element;
                SelectedParameter parameter = (SelectedParameter) tableItem.getData();
                // The name is trimmed before the duplicate check, so " Param1 " clashes with an
                // existing "Param1".
                String newParamName = value.toString().trim();
                controller.modifyParamName(parameter, newParamName);
                // Refreshes just this row, which then shows either the new name or, after a
                // rejected duplicate, the old one.
                viewer.refresh(parameter);       
            }
        });

        // One editor per column, in the same order as the column properties; the value editor
        // never opens because canModify refuses that column.
        viewer.setCellEditors(new CellEditor[] { new TextCellEditor(table), new TextCellEditor(table) });
    }

    private void attachListeners() {
        table.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each selection change updates the listeners and the Merge and Remove buttons.
                controller.fireParameterSelected(table.getSelectionIndices());
            }
        });
    }

    private void clearTable() {
        // The guard skips resetting the input while the viewer has no content provider.
        if (viewer.getContentProvider() != null)
            setInput(new ArrayList<SelectedParameter>());
    }

    private void setOkButton() {
        if (getNumberOfRows() > 0)
            okButton.setEnabled(true);
        else
            okButton.setEnabled(false);
    }

    public void enableMerge() {
        mergeButton.setEnabled(true);
    }

    public void disableMerge() {
        mergeButton.setEnabled(false);
    }

    public void enableRemove() {
        removeButton.setEnabled(true);
    }

    public void disableRemove() {
        removeButton.setEnabled(false);
    }

    /**
     * Stored and passed with every later click; setUpView sets it right after initialize.
     */
    public void dataTableAction(DataTableFlowAction action) {
        this.action = action;            
    }
}
