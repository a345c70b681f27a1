package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;

public class TwistComboBoxPropertyDescriptor extends ComboBoxPropertyDescriptor implements TwistPropertyDescriptor {
	
	/**
	 * The combo cell editor stores the selection as an index into the items, not as the item text.
	 */
	private class TwistComboCellEditor extends ComboBoxCellEditor {

		private final boolean allowDeActivation;
		private final String[] labelItems;
		private Combo combo;
		private int selectionIdx = 0;
		
		public TwistComboCellEditor(Composite parent, String[] items, int style, boolean allowDeActivation) {
			super(parent, items, style);
			labelItems = items;
			this.allowDeActivation = allowDeActivation;
			if (combo != null) {
				combo.setItems(labelItems);
			}
		}
		
		
		protected void doSetValue(Object value) {
			// Only Integer indices are accepted, and only once the combo has been created.
			Assert.isTrue(combo != null && (value instanceof Integer));
			selectionIdx = ((Integer) value).intValue();
			combo.select(selectionIdx);
		}
		
		protected Object doGetValue() {
			return combo.getSelectionIndex();
		}
		
		/**
		 * Deactivation is suppressed unless it was allowed, so the combo stays usable on the page.
		 */
		@Override
		public void deactivate() {
			if (allowDeActivation) {
				super.deactivate();
			}
		}
		
		protected Control createControl(Composite parent) {
			combo = new Combo(parent, getStyle());
			combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// Every text change applies the value immediately.
			combo.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					fireApplyEditorValue();
					deactivate();
				}
			});
			return combo;
		}
		
		/**
		 * Deactivates even when normal deactivation is suppressed. setEnabled(false) uses this.
		 */
		private void forceDeActivate() {
			super.deactivate();
		}
	}
	
	
	private String[] items = new String[0];
	private TwistComboCellEditor editor;
	private final String tooltipText;
	

	public TwistComboBoxPropertyDescriptor(String id, String displayName, String[] values, String tooltipText) {
		super(id, displayName, values);
		items = values;
		this.tooltipText = tooltipText;
	}

	/**
	 * The default is index 0, the first item.
	 */
	public Object getDefaultValue() {
		return 0;
	}

	public CellEditor createPropertyEditor(Composite parent, boolean allowDeactivation) {
		editor = new TwistComboCellEditor(parent, items, SWT.DROP_DOWN | SWT.READ_ONLY, false);
		if (getValidator() != null) {
			editor.setValidator(getValidator());
		}
		editor.getControl().setToolTipText(tooltipText);
		return editor;
	}

	/**
	 * Enabling activates the editor, and disabling forces deactivation. This does nothing before
	 * an editor exists.
	 */
	@Override
	public void setEnabled(boolean value) {
		if (editor != null) {
			if (value) {
				editor.activate();
			} else {
				editor.forceDeActivate();
			}
		}
	}
}
