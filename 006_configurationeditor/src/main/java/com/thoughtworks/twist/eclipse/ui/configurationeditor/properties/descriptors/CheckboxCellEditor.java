package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors;

import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Cell editor backed by an SWT check button. The boolean field holds the state until the button
 * exists and after it is disposed.
 */
public class CheckboxCellEditor extends CellEditor {

	boolean value = false;
	private Control control;
	private static final int defaultStyle = SWT.CHECK;

	public CheckboxCellEditor() {
		setStyle(defaultStyle);
	}

	public CheckboxCellEditor(Composite parent) {
		this(parent, defaultStyle);
	}

	public CheckboxCellEditor(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Each activation flips the stored value and applies it at once, so a click toggles without
	 * opening an editor.
	 */
	public void activate() {
		value = !value;
		fireApplyEditorValue();
	}

	protected Control createControl(Composite parent) {
		// The button is created only once. Later calls return the same control.
		if (control == null) {
			Button button = new Button(parent, SWT.CHECK);
			button.setSelection(value);
			button.addSelectionListener(new SelectionListener() {

				// A selection applies the button's state and then ends editing.
				public void widgetSelected(SelectionEvent e) {
					fireApplyEditorValue();
					deactivate();

				}

				public void widgetDefaultSelected(SelectionEvent e) {
					fireApplyEditorValue();
					deactivate();
				}
			});
			control = button;
		}
		return control;
	}

	/**
	 * Reads the live button while it exists, and otherwise falls back to the last stored boolean.
	 */
	protected Object doGetValue() {
		if (control != null && !control.isDisposed()) {
			return SWTUtils.getChecked(control);
		}
		return this.value ? Boolean.TRUE : Boolean.FALSE;
	}

	protected void doSetFocus() {
		// Nothing to do
	}

	/**
	 * Accepts any object by its string form: only text equal to "true", ignoring case, gives true.
	 * A null value throws.
	 */
	protected void doSetValue(Object newValue) {
		value = Boolean.valueOf(newValue.toString());
		if (control != null) {
			((Button) control).setSelection(value);
		}
	}

}
