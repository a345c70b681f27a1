/*
 * Single wizard page for creating a table: it hosts the widget built by InsertNewTableWidget and
 * acts as both finish-state listener and error listener for the NewTableMediator. Completion is
 * never stored here; isPageComplete and canFlipToNextPage ask the mediator each time. A
 * finish-state change only asks the wizard container to refresh its buttons, which re-queries
 * those methods.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.insertnew;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.ErrorListener;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.FinishStateChangeListener;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CreateNewTablePage extends WizardPage implements FinishStateChangeListener, ErrorListener {
    private final NewTableMediator mediator;
    public CreateNewTablePage(NewTableMediator newTableMediator) {
        super(   "Create a New Business Rules  Table", 
                  "New Business Rules Table", 
                  TwistCorePlugin.getDefault().getTwistImageRegistry().getDescriptor("table_wizard_icon"));
        mediator = newTableMediator;
        setDescription("Specify the table name and columns below.");
        // Registering in the constructor sets the mediator's listeners before createControl builds
        // widgets that read them.
        mediator.registerFinishStateListener(this);
        mediator.registerErrorListener(this);
    }
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        composite.setLayout(new GridLayout(1, true));
        InsertNewTableWidget insertNewTableWidget = new InsertNewTableWidget(mediator, this);
        insertNewTableWidget.createPartControl(composite);
        setControl(composite);
        // Initial flag only; isPageComplete below ignores it and computes completion from the
        // mediator.
        setPageComplete(false);
    }
    public boolean canFlipToNextPage() {
        return mediator.canFinish();
    }
    @Override public boolean isPageComplete() {
        return mediator.canFinish();
    }
    public void canFinish(boolean canFinish) {
        // The passed value is unused; updateButtons makes the container call isPageComplete, which
        // recomputes it.
        getWizard().getContainer().updateButtons();
    }
    public void clearErrorMessage() {
        setErrorMessage(null);
    }
    public void setError(String error) {
        setErrorMessage(error);
    }
}
