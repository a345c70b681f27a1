/*
 * Wizard that creates a new scenario table from an existing one, at a line and replacement length
 * fixed when the wizard is built. Its one page and its finish step share one mediator. The choices
 * made on the page are therefore what the finish step writes.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.reuseexisting;

import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.AbstractTableWizard;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.wizard.IWizard;

public class ReuseExistingTableWizard extends AbstractTableWizard implements IWizard {
	private final int actualLine;
	private ReuseExistingTableMediator mediator;
	private final int lengthToReplace;

	public ReuseExistingTableWizard(final ScenariosModel scenarioModel, final int actualLine, final int lengthToReplace) {
	    super(scenarioModel);
		this.actualLine = actualLine;
		this.lengthToReplace = lengthToReplace;
		// Uses the inherited scenariosModel field rather than the constructor argument directly.
		mediator = new ReuseExistingTableMediator(scenariosModel);
		setWindowTitle("Reuse an Existing Table");
	}

	@Override
	public void addPages() {
		addPage(new ReuseExistingTablePage(scenariosModel, "Reuse an existing table", mediator));
	}

	@Override
	protected IWorkspaceRunnable createWorkspaceRunnableForPerformFinish() {
		return new IWorkspaceRunnable() {
			public void run(final IProgressMonitor monitor) throws CoreException, OperationCanceledException {
				try {
					// document is the inherited field; the completion proposal calls
					// initialize(document) before opening the dialog.
					mediator.createTableFromExisting(document, actualLine, lengthToReplace);
				} finally {
					// done is called even if the insertion throws, and the monitor may be null.
					if (monitor != null) {
						monitor.done();
					}
				}
			}
		};
	}
}
