package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors;

import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Descriptor that shows its message as a clickable link. The message also serves as the id, the
 * default value and the editor value.
 */
public class TwistLinkDescriptor implements TwistPropertyDescriptor {

	private SelectionListener selectionListener;
	private final String message;
	private boolean enabled;
	private LinkCellEditor messageLabel;
	private boolean allowDeactivation;
	public TwistLinkDescriptor(String message, SelectionListener selectionListener) {
		this.message = message;
		this.selectionListener = selectionListener;
	}
	
	/**
	 * Defaults to suppressing deactivation.
	 */
	public CellEditor createPropertyEditor(Composite parent) {
		return createPropertyEditor(parent, false);
	}

	public String getCategory() {
		return null;
	}

	public String getDescription() {
		return message;
	}

	/**
	 * Empty, because the link text itself carries the message.
	 */
	public String getDisplayName() {
		return "";
	}

	public String[] getFilterFlags() {
		return new String[0];
	}
	
	public Object getHelpContextIds() {
		return message;
	}

	public Object getId() {
		return message;
	}

	public ILabelProvider getLabelProvider() {
		return new LabelProvider();
	}

	/**
	 * Always compatible, so the link is never filtered out when several selections are shown.
	 */
	public boolean isCompatibleWith(IPropertyDescriptor anotherProperty) {
		return true;
	}

	public Object getDefaultValue() {
		return message;
	}

	/**
	 * The field is read later by the editor's deactivate(), so it must be set before the editor is
	 * used.
	 */
	public CellEditor createPropertyEditor(Composite parent, boolean allowDeactivation) {
		this.allowDeactivation = allowDeactivation;
		messageLabel = new LinkCellEditor(parent);
		// Applies the stored state. Until setEnabled(true) is called, the link starts hidden,
		// because the field defaults to false.
		setEnabled(enabled);
		return messageLabel;
	}

	/**
	 * Hides the link's parent and removes it from the grid layout. That parent must use GridData.
	 */
	public void setEnabled(boolean value) {
		this.enabled = value; 
		if (messageLabel != null) {
			messageLabel.parent.setVisible(enabled);
			((GridData)messageLabel.parent.getLayoutData()).exclude =  !enabled;
		}
	}

	private final class LinkCellEditor extends CellEditor {

		private Composite parent;
		private LinkCellEditor(Composite parent) {
			super(parent);
		}


		@Override
		protected Control createControl(Composite parent) {
			this.parent = parent;
			Link label = new Link(parent, SWT.NONE);
			label.setLayoutData(new GridData());
			label.setForeground(PluginRegistry.getColor("INFO"));
			// The message is wrapped in anchor tags so that the whole text is the link. Selecting
			// it calls the supplied listener.
			label.setText("<A>" + message + "</A>");
			label.addSelectionListener(selectionListener);
			return label;
		}

		@Override
		public void deactivate() {
			if (allowDeactivation) {
				super.deactivate();
			}
		}
		@Override
		protected Object doGetValue() {
			return message;
		}

		@Override
		protected void doSetFocus() {
		}

		@Override
		protected void doSetValue(Object value) {
		}
		
	}
}
