package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.descriptors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Custom Descriptor which combines a <code>Text</code> field and a <code>Browse</code> button
 */
public class TwistFileBrowserDescriptor extends TextPropertyDescriptor implements TwistPropertyDescriptor {

	/**
	 * Chooses which dialog the Browse button opens. Each dialog returns null when cancelled.
	 */
	public interface FileTypeStrategy {
		String openDialog(Shell shell);
		
		FileTypeStrategy FILE_DIALOG = new FileTypeStrategy() {
			public String openDialog(Shell shell) {
				return new FileDialog(shell).open();
			}
		};
		
		FileTypeStrategy DIRECTORY_DIALOG = new FileTypeStrategy() {
			public String openDialog(Shell shell) {
				return new DirectoryDialog(shell).open();
			}
		};
	}
	
	private final String toolTipText;
	private FileBrowserEditor editor;
	
	/**
	 * Custom editor that combines a text field and a browse button
	 */
	static class FileBrowserEditor extends TextCellEditor {
		
		private final boolean allowDeactivation;
		Control textControl;
		/**
		 * Set while Browse writes the text, so the Modify listener does not apply the same value a
		 * second time.
		 */
		boolean modifyEvtFired = false;
		private Composite parent;
		final FileTypeStrategy fileStrategy;
		
		/**
		 * @param parent The control to put the text widget and the browse button on
		 */
		public FileBrowserEditor(Composite parent, boolean allowDeactivation, String toolTipText, FileTypeStrategy fileStrategy) {
			super(parent);
			this.fileStrategy = fileStrategy;
			if (!"".equals(toolTipText)) { 
				getControl().setToolTipText(toolTipText);
			}
			this.allowDeactivation = allowDeactivation;
		}
		
		/**  (non-Javadoc)
		 * @see org.eclipse.jface.viewers.CellEditor#getStyle()
		 */
		  public int getStyle() {
		    return SWT.BORDER;
		  }
		  
		protected Object doGetValue() {
			return ((Text)textControl).getText();
		}
		@Override
		public void deactivate() {
			if (allowDeactivation) {
				super.deactivate();
			}
		}
		
		
		/**
		 * The text field's width hint is one sixth of the monitor's client width. For example,
		 * 1920 gives 320.
		 */
		public int scaledWidth(Composite parent) {
			return parent.getShell().getMonitor().getClientArea().width / 6;
		}
		
		@Override
		protected Control createControl(final Composite parent) {
			this.parent = parent;
			textControl = super.createControl(parent);
			GridData controlLayout = new GridData(SWT.FILL, SWT.CENTER, true, false);
			textControl.setLayoutData(controlLayout);
			textControl.setBackground(null);
			controlLayout.widthHint = scaledWidth(parent);
			final Button button = new Button(parent, SWT.PUSH);
			button.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			button.setText("B&rowse..");
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					
					String selectedFile = fileStrategy.openDialog(parent.getShell());
					// A cancelled dialog returns null and leaves the text unchanged.
					if (selectedFile != null) {
						// The flag must be raised before setText, because setText fires Modify
						// synchronously.
						modifyEvtFired = true;
						((Text)textControl).setText(selectedFile);
						fireApplyEditorValue();
						deactivate();
						modifyEvtFired = false;
					}
				}
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
			// Typing in the field applies each change at once, except for changes made by Browse.
			textControl.addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event event) {
					if (!modifyEvtFired ) {
						fireApplyEditorValue();
						deactivate();
					}
				}
			});
			return textControl;
		}

	}
	
	/**
	 * @param id  ID of the property
	 * @param displayName Name to be displayed in the Property sheet
	 * @param toolTipText ToolTip for the text field
	 * @param fileTypStrategy <code>FileTypeStrategy</code> Dialog that opens on clicking @see <code>FileBrowserEditor</code> <code>Browse</code> button
	 */
	public TwistFileBrowserDescriptor(Object id, String displayName, String toolTipText, final FileTypeStrategy fileTypStrategy) {
		super(id, displayName);
		this.toolTipText = toolTipText;
		this.fileTypStrategy = fileTypStrategy;
	}
	
	public Object getDefaultValue() {
		return "";
	}
	
	/**
	 * Wraps the text field and button in a two-column composite. Its parent is what setEnabled
	 * hides.
	 */
	public CellEditor createPropertyEditor(Composite mainParent, boolean allowDeactivation) {
		Composite propertyComposite = new Composite(mainParent, SWT.NONE);
		propertyComposite.setLayout(new GridLayout(2, false));
		propertyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Passes false, so deactivation of this editor is always suppressed.
		editor = new FileBrowserEditor(propertyComposite, false, toolTipText, fileTypStrategy);
		if (getValidator() != null) {
			editor.setValidator(getValidator());
		}
		// Reapplies any enabled state set before the editor was created.
		setEnabled(isEditorEnabled);
		return editor;
	}
	
	public static String getEscapedFilePath(String text) {
		return PropertyDescriptorUtils.getEscapedFilePath(text);
	}
	
	/**
	 * Directory paths are escaped with the same rule as file paths.
	 */
	public static String getEscapedDirectoryPath(String text) {
		return getEscapedFilePath(text);
	}
	
	private boolean isEditorEnabled = true;
	private final FileTypeStrategy fileTypStrategy;

	public void setEnabled(boolean enable) {
		isEditorEnabled = enable;
		if (editor != null) {
			setEditorEnabled(enable);
		}
	}

	/**
	 * Hides the composite that holds the editor's composite. That outer composite must use
	 * GridData.
	 */
	private void setEditorEnabled(boolean enable) {
		Composite hostParent = editor.parent.getParent();
		hostParent.setVisible(enable);
		((GridData)hostParent.getLayoutData()).exclude =  !enable;
	}

}
