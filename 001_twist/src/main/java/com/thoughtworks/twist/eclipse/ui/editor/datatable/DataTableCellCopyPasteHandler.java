/*
 * Runs copy, cut, paste or undo on whichever Text widget has focus, for example a data table cell.
 * The operation comes from the extension's initialization data, which setInitializationData stores
 * in methodName. Paste is refused with an information dialog if the clipboard text contains a line
 * break.
 */
package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import com.thoughtworks.twist.core.utils.StringUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class DataTableCellCopyPasteHandler extends AbstractHandler implements IExecutableExtension {

    /**
     * Null until setInitializationData runs, so isEnabled reports false before that.
     */
    protected String methodName;

    public Object execute(ExecutionEvent event) throws ExecutionException {
        Control focusControl = Display.getCurrent().getFocusControl();
        // The instanceof test is false for null too, so any focus control that is not a Text gets
        // an unchecked exception.
        if (focusControl == null || !(focusControl instanceof Text)) { 
            throw new RuntimeException("The focus control was null or you're using the paste handler on the wrong control");
        }
        
        // Names other than the four listed match no branch and do nothing, and execute always
        // returns null.
        if ("copy".equals(methodName)) {
            ((Text) focusControl).copy();
        } else if ("cut".equals(methodName)) {
            ((Text) focusControl).cut();
        } else if ("paste".equals(methodName)) {
            // For example, a clipboard holding "a\nb" fails this check, so the information dialog
            // is shown instead.
            if(isValidPasteCharactersInClipboard()) {
                ((Text) focusControl).paste();
            } else {
                MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Cannot paste text", "Pasting of new line character is not supported yet.");
            }
        } else if ("undo".equals(methodName)) {
            // undo is not performed on the cell text
        }
        
        return null;
    }



	/**
	 * A Clipboard is created and disposed on every call, and its text is read before disposal.
	 * Contents that are not a String, including null, count as invalid.
	 */
	private boolean isValidPasteCharactersInClipboard() {
		Clipboard clipboard = new Clipboard(Display.getCurrent());  
		TextTransfer transfer = TextTransfer.getInstance();
		Object contents = clipboard.getContents(transfer);
		clipboard.dispose();
		if(contents instanceof String) {
			String toPaste = (String) contents;
			if(!(toPaste.contains("\r") || toPaste.contains("\n"))) {
				return true;
			}
		}
		return false;
	}

    public final boolean isEnabled() {
        return !StringUtils.isEmpty(methodName);
    }

    public void setInitializationData(IConfigurationElement config, String property_name, Object data) {
        // A null data value throws NullPointerException here.
        methodName = data.toString();
    }
}
