/*
 * Builds a form-style panel with one row per property of a property source: a label, whose text
 * comes from the current label strategy, beside a cell editor that stays active. When an editor
 * applies its value, the row's listener writes it straight back to the source. Validity changes go
 * through updatePropertyStatus, which keeps a map of per-property error messages and shows them in
 * a label when error display is on. setPropertySource builds the rows and the bottom info panel
 * with whatever strategy is current at that moment, so doNotHighlightMandatoryProperty only has an
 * effect if it is called first.
 */
package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.viewer;

import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.UIRefresher;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors.TwistPropertyDescriptor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class CustomConfigurationViewer extends TwistConfigurationViewer {

	/**
	 * Keeps display names exactly as the descriptor gives them, including any " *" marker, and
	 * adds a note under the rows explaining the asterisk.
	 */
	private static final LabelVisibility HIGHLIGHT_MANDATORY = new LabelVisibility() {
		public void createInfoSection(Composite bottomPanel) {
				Label noteLabel = new Label(bottomPanel, SWT.NONE);
				noteLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true));
				noteLabel.setText("* indicates mandatory field");
		}
		
		public String getdisplayText(IPropertyDescriptor propDescr) {
			return propDescr.getDisplayName();
		}
	};
	
	/**
	 * Removes every " *" from display names and adds nothing to the bottom panel; for example
	 * "Name *" is shown as "Name".
	 */
	private static final LabelVisibility NO_HIGHLIGHT_MANDATORY = new LabelVisibility() {
		public void createInfoSection(Composite bottomPanel) {
			
		}
		
		public String getdisplayText(IPropertyDescriptor propDescr) {
			return propDescr.getDisplayName().replace(" *", "");
		}
	};
	

	private TwistPropertySource propertySource;
	/**
	 * Keyed by property id and holding "display name:message"; it has at most one entry per
	 * invalid property, because a new error for the same id replaces the old one.
	 */
	private Map<String, String> propertyErrors = new HashMap<String, String>();
	private Label errorLabel;
	/**
	 * While this is false no error label is created and updatePropertyStatus does nothing.
	 */
	private boolean showErrors = false;
	private LabelVisibility labelStrategy; 

	public CustomConfigurationViewer(Composite parent) {
		super(parent, 4);
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Mandatory markers are highlighted unless doNotHighlightMandatoryProperty is called
		// before setPropertySource.
		labelStrategy = HIGHLIGHT_MANDATORY;
	}

	public void setPropertySource(TwistPropertySource propertySource) {
		this.propertySource = propertySource;
		// The rows are created before the bottom panel, so in the one-column grid the panel comes
		// after all property rows.
		updateProperties();
		// Lets the source ask for a relayout of this composite when its controls change.
		propertySource.setUIRefresher(new UIRefresher() {
			public void refresh() {
				layout();
			}
		});
		
		Composite bottomPanel = new Composite(this, 4);
		bottomPanel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true));
		bottomPanel.setLayout(new GridLayout(1, false));
		
		labelStrategy.createInfoSection(bottomPanel);

		if(showErrors){
			createErrorSection(bottomPanel);
		}
		
	}



	private void createErrorSection(Composite parent) {
		errorLabel = new Label(parent, SWT.WRAP);
		errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		 
	}

	/**
	 * For each descriptor it adds a two-column row with a label and an editor, then lays
	 * everything out once at the end. TwistPropertyDescriptor uses its two-argument editor
	 * factory; any other descriptor uses the standard one.
	 */
	private void updateProperties() {
		if (propertySource == null) {
			return;
		}
		for (IPropertyDescriptor descriptor : propertySource.getPropertyDescriptors()) {
			Composite propertyPanel = createPropertyPanel();
			createPropertyLabel(descriptor, propertyPanel);

			CellEditor editor;
			if(descriptor instanceof TwistPropertyDescriptor){
				TwistPropertyDescriptor td = (TwistPropertyDescriptor)descriptor;
				editor = td.createPropertyEditor(propertyPanel, false);
			} else {
				editor = descriptor.createPropertyEditor(propertyPanel);
			}
			
			Object propertyValue = propertySource.getPropertyValue(descriptor.getId());
			// A property with no current value, or with no editor, keeps its label and any created
			// control, but the editor is never given a value, listener or activation, so edits to
			// it are not written to the source.
			if (editor != null && propertyValue != null) {
				editor.setValue(propertyValue);
				Control editorControl = editor.getControl();
				
				editorControl.setEnabled(true);
				editorControl.setVisible(true);
				// The descriptor is stored on the control so it can be looked up from the widget.
				editorControl.setData(descriptor);
				editor.addListener(createConfigEditListener(descriptor, editor));
				editor.activate();
			}
		}
		layout();
	}
	
	/**
	 * Strategy that decides the text shown for each property label and what goes into the bottom
	 * info panel.
	 */
	public interface LabelVisibility{
		void createInfoSection(Composite bottomPanel);
		String getdisplayText(IPropertyDescriptor propDescr);
	}
	
	/**
	 * Refreshes the error map for this property and then redraws the whole error text. For
	 * example, two invalid properties A and B give "Errors:\n A:msg\n B:msg", listed in HashMap
	 * iteration order rather than row order.
	 */
	private void updatePropertyStatus(IPropertyDescriptor descriptor, boolean isValid, String errorMsg) {
		if(showErrors){
			updateErrorStatus(isValid, (descriptor.getId()).toString(), descriptor.getDisplayName(), errorMsg);
			if (hasPropertyError()) {
					errorLabel.setText(getErrors().toString());
			} else {
				errorLabel.setText("");
			}
			layout();
		}
	}

	private Composite createPropertyPanel() {
		Composite propertyPanel = new Composite(this, SWT.NONE);
		// Zero margin height keeps the stacked rows tight; each row grabs extra width but not
		// extra height.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		propertyPanel.setLayout(layout);
		propertyPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		return propertyPanel;
	}

	private void createPropertyLabel(IPropertyDescriptor propDescr, Composite propertyPanel) {
		Label label = new Label(propertyPanel, SWT.WRAP);
		GridData layoutData = new GridData();
		// Each row has its own grid, so a fixed label width keeps the editors aligned across rows;
		// longer names wrap.
		layoutData.widthHint = 120;
		label.setLayoutData(layoutData);
		String displayName = labelStrategy.getdisplayText(propDescr);
		
		// A null or empty name leaves the label blank, with no trailing colon.
		if (!isEmpty(displayName)) {
			label.setText(displayName + ":");
		}
		
	}

	private boolean isEmpty(String displayName) {
		return displayName == null || displayName.equals("") ? true : false;
	}

	private ConfigCellEditorListener createConfigEditListener(IPropertyDescriptor propDescr, CellEditor editor) {
		return new ConfigCellEditorListener(propDescr, editor);
	}

	
	/**
	 * One listener per row. On apply it writes the editor value to the source without comparing it
	 * to the old one, and on every validity change it updates the error display.
	 */
	private class ConfigCellEditorListener implements ICellEditorListener {

		private final IPropertyDescriptor descriptor;
		private final CellEditor editor;

		public ConfigCellEditorListener(IPropertyDescriptor iPropertyDescriptor, CellEditor editor) {
			this.descriptor = iPropertyDescriptor;
			this.editor = editor;
		}

		public void applyEditorValue() {
			propertySource.setPropertyValue(descriptor.getId(), editor.getValue());
		}

		public void cancelEditor() {
		}

		public void editorValueChanged(boolean oldValidState, boolean newValidState) {
			updatePropertyStatus(descriptor, newValidState, editor.getErrorMessage());
		}

	}
	
	private boolean hasPropertyError() {
		if(this.propertyErrors.size() > 0){
			return true;
		} 
		return false;
	}
	
	private StringBuilder getErrors(){
		
		StringBuilder errors = new StringBuilder("Errors:");
		Set<Map.Entry<String, String>> entrySet = this.propertyErrors.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			errors.append("\n "+ entry.getValue());
		}
		return errors;
	}
	
	
	/**
	 * A valid state drops the property's entry; an invalid one stores "display name:message", e.g.
	 * "Port:not a number".
	 */
	private void updateErrorStatus(boolean isValid, String propertyId, String displayName, String errorMsg){
		
		if(isValid){
			propertyErrors.remove(propertyId);
		} else {
			propertyErrors.put(propertyId, displayName + ":" + errorMsg);
		}
		
	}

	
	/**
	 * Changes only the strategy used by rows and panels built after this call.
	 */
	public void doNotHighlightMandatoryProperty() {
		labelStrategy = NO_HIGHLIGHT_MANDATORY;
	}
	
}
