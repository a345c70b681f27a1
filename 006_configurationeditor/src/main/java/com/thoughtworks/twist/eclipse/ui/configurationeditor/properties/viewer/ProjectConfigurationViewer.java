/*
 * Shows properties as a two-column table of name and value, with one row per descriptor of the
 * property source. Clicking a row or selecting it by default opens that descriptor's cell editor,
 * placed over the value column with a TableEditor. Only one editor is open at a time:
 * processSelection applies and closes the current one before opening the next. Applying writes to
 * the source only when the value changed, and closing refreshes the row's text and image from the
 * descriptor's label provider. F5 rebuilds the rows and Escape closes the editor without applying
 * it.
 */
package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.viewer;

import com.thoughtworks.twist.eclipse.core.TwistColorRegistry;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * This viewer contains a property sheet table with an in-place cell editor.
 */
public class ProjectConfigurationViewer extends TwistConfigurationViewer {

	private Table table;
	private TableEditor tableEditor;
	private CellEditor cellEditor;
	private IPropertySource propertySource;

	/**
	 * Shared by whichever cell editor is open: cancel closes without writing, while apply writes
	 * the value and then closes.
	 */
	private final ICellEditorListener activeEditorListener = new ICellEditorListener() {
		public void cancelEditor() {
			deactivateCellEditor();
		}

		// Validity changes are not shown in this viewer.
		public void editorValueChanged(boolean oldValidState, boolean newValidState) {
		}

		public void applyEditorValue() {
			ProjectConfigurationViewer.this.applyEditorValue();
			deactivateCellEditor();
		}
	};

	public ProjectConfigurationViewer(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());

		table = new Table(this, SWT.FULL_SELECTION | SWT.SINGLE);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setText("Property");
		TableColumn valueColumn = new TableColumn(table, SWT.NONE);
		valueColumn.setText("Value");

		TableLayout tableLayout = new TableLayout();
		// The property and value columns split the width 40 to 60.
		tableLayout.addColumnData(new ColumnWeightData(40, true));
		tableLayout.addColumnData(new ColumnWeightData(60, true));
		table.setLayout(tableLayout);

		tableEditor = new TableEditor(table);
		table.addSelectionListener(new SelectionAdapter() {
			// Fired on double-click or Enter over a row.
			public void widgetDefaultSelected(SelectionEvent e) {
				processSelection((TableItem) e.item);
			}
		});
		table.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				Point point = new Point(e.x, e.y);
				TableItem item = table.getItem(point);
				// A click below the last row hits no item and is ignored.
				if (item != null) {
					processSelection(item);
				}
			}
		});
		table.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Escape drops the pending edit because deactivateCellEditor does not apply it; F5
				// goes through updateProperties, which applies it before rebuilding.
				if (e.character == SWT.ESC) {
					deactivateCellEditor();
				} else if (e.keyCode == SWT.F5) {
					updateProperties();
				}
			}
		});
	}

	/**
	 * Creates the editor as a child of the table and loads it with the current value. If there is
	 * no editor or no control, nothing is shown and cellEditor ends up null. Otherwise the
	 * value-column image is cleared so it does not show beside the editor, and the editor's layout
	 * hints are copied onto the TableEditor for column 1.
	 */
	private void activateCellEditor(TableItem item) {
		table.showSelection();
		IPropertyDescriptor propertyDescriptor = (IPropertyDescriptor) item.getData();
		cellEditor = propertyDescriptor.createPropertyEditor(table);
		if (cellEditor == null) {
			return;
		}
		cellEditor.setValue(propertySource.getPropertyValue(propertyDescriptor.getId()));
		cellEditor.activate();
		Control control = cellEditor.getControl();
		if (control == null) {
			cellEditor.deactivate();
			cellEditor = null;
			return;
		}
		item.setImage(1, null);
		cellEditor.addListener(activeEditorListener);
		CellEditor.LayoutData layoutData = cellEditor.getLayoutData();
		tableEditor.horizontalAlignment = layoutData.horizontalAlignment;
		tableEditor.grabHorizontal = layoutData.grabHorizontal;
		tableEditor.minimumWidth = layoutData.minimumWidth;
		tableEditor.setEditor(control, item, 1);
		cellEditor.setFocus();
	}

	/**
	 * Works on the row the TableEditor currently covers, so it does nothing when no editor is
	 * open. Identical or equal values are not written; for example, an old "8080" and a new "8080"
	 * give no setPropertyValue call.
	 */
	private void applyEditorValue() {
		TableItem item = tableEditor.getItem();
		if (item != null && !item.isDisposed()) {
			IPropertyDescriptor propertyDescriptor = (IPropertyDescriptor) item.getData();
			Object oldValue = propertySource.getPropertyValue(propertyDescriptor.getId());
			Object newValue = cellEditor.getValue();
			if (oldValue == newValue || (oldValue != null && oldValue.equals(newValue))) {
				return;
			}
			propertySource.setPropertyValue(propertyDescriptor.getId(), newValue);
		}
	}

	private void deactivateCellEditor() {
		// The item has to be read before setEditor(null, ...) detaches it, or the row could not be
		// refreshed afterwards.
		TableItem item = tableEditor.getItem();
		tableEditor.setEditor(null, null, 1);
		if (cellEditor != null) {
			cellEditor.deactivate();
			cellEditor.removeListener(activeEditorListener);
			cellEditor = null;
		}
		if (item != null && !item.isDisposed()) {
			// Restores the value text and the image that were cleared while editing.
			updateItem(item);
		}
	}

	private void processSelection(TableItem item) {
		if (cellEditor != null) {
			applyEditorValue();
			deactivateCellEditor();
		}
		activateCellEditor(item);
	}

	public void setPropertySource(TwistPropertySource propertySource) {
		this.propertySource = propertySource;
		updateProperties();
	}

	/**
	 * A descriptor without a label provider leaves the row with no text at all, name included. A
	 * null value sets the name but leaves the value column as it was.
	 */
	private void updateItem(TableItem item) {
		IPropertyDescriptor propertyDescriptor = (IPropertyDescriptor) item.getData();
		ILabelProvider labelProvider = propertyDescriptor.getLabelProvider();
		if (labelProvider != null) {
			Object propertyValue = propertySource.getPropertyValue(propertyDescriptor.getId());
			item.setText(0, propertyDescriptor.getDisplayName());
			if (propertyValue != null) {
				item.setText(1, labelProvider.getText(propertyValue));
				item.setImage(1, labelProvider.getImage(propertyValue));
			}
		}
	}

	private void updateProperties() {
		// The open editor is applied and closed first, because removeAll disposes the items the
		// editor sits on.
		applyEditorValue();
		deactivateCellEditor();
		table.removeAll();
		if (propertySource != null) {
			IPropertyDescriptor[] propertyDescriptors = propertySource.getPropertyDescriptors();
			for (int index = 0; index < propertyDescriptors.length; index++) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setData(propertyDescriptors[index]);
				updateItem(item);
			}
		}
	}

	private TwistColorRegistry colorRegistry() {
		return TwistCorePlugin.getDefault().getColorRegistry();
	}
}
