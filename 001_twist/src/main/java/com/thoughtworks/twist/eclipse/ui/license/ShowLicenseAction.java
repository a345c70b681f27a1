/*
 * A workbench window action that opens the license prompt with the saved key and licensee. Its
 * other delegate callbacks do nothing.
 */
package com.thoughtworks.twist.eclipse.ui.license;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ShowLicenseAction implements IWorkbenchWindowActionDelegate {

	public void dispose() {
		
	}

	public void init(IWorkbenchWindow window) {
		
	}

	public void run(IAction action) {
		// The key comes first and the licensee second, matching showLicenseDialog's parameters.
		LicenseDialogFactory.showLicenseDialog(TwistLicenseSupport.getSavedLicenseKey(),
				TwistLicenseSupport.getSavedLicensee());
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
	}

}
