/*
 * Builds the contents of the new-table page and wires its parts together. It lays out a table-name
 * field, a separator, a column table with add/remove and up/down buttons, and a hidden
 * source-and-package section behind an Advanced toggle. Each part reports to the NewTableMediator:
 * name edits go to setTableName, a NewColumnsMediator is created and registered for the columns,
 * and the source/package widget is registered for validation. The column mediator shares the
 * page's finish-state listener and the NewTableMediator's error listener, so both mediators report
 * through the same page.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.insertnew;

import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.FinishStateChangeListener;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.SourceAndPackageSelectionWidget;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.UpDownButtonsComposite;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns.AddRemoveColumnsButtons;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns.NewColumns;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.newcolumns.NewColumnsMediator;
import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;
import com.thoughtworks.twist.eclipse.core.utils.SelectionAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class InsertNewTableWidget {
    /**
     * Supplies the model and the error listener, and receives each part as it is registered.
     */
    private NewTableMediator mediator;
    private final FinishStateChangeListener finishStateChangeListener;

    public InsertNewTableWidget(NewTableMediator mediator, FinishStateChangeListener finishStateChangeListener) {
        this.mediator = mediator;
        this.finishStateChangeListener = finishStateChangeListener;
    }

    public void createPartControl(Composite parent) {
        // The column mediator and the source/package widget are both registered while the controls
        // are built, before the user can type a name, because setTableName calls canFinish, which
        // uses them.
        addTablenameAndDescriptionFields(parent);
        SWTUtils.horizontalLine(parent);
        tableDefinitionBuilder(parent);
        showSourceAndPackageOptions(parent);
    }

    private void addTablenameAndDescriptionFields(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        composite.setLayout(new GridLayout(2, false));
        Label tableNameLabel = new Label(composite, SWT.NONE);
        tableNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        tableNameLabel.setText("&Table Name:");
        final Text tableName = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
        tableName.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
        tableName.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e) {
                // Each keystroke triggers a full canFinish check in the mediator, which updates
                // the page's error message and buttons.
                mediator.setTableName(tableName.getText());
            }});
        SWTUtils.greedyBackspace(tableName);
    }

    private void tableDefinitionBuilder(Composite parent) {
        // Two-argument constructor: no existing columns, so duplicates are checked among the new
        // columns only.
        NewColumnsMediator newColumnsMediator = new NewColumnsMediator(finishStateChangeListener, getModel());
        // Relies on the page having registered itself as the mediator's error listener in its
        // constructor.
        newColumnsMediator.registerErrorListener(mediator.getErrorListener());
        mediator.register(newColumnsMediator);
        Composite tableAndButtonsContainer = new Composite(parent, SWT.NONE);
        tableAndButtonsContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        tableAndButtonsContainer.setLayout(new GridLayout(2, false));
        final NewColumns newColumnsTable = new NewColumns(getModel());
        // The table gets the column mediator before creating its controls and is then registered
        // back with it, so table events and armButtons can reach each other.
        newColumnsTable.initialize(newColumnsMediator);
        newColumnsTable.createPartControl(tableAndButtonsContainer);
        newColumnsMediator.register(newColumnsTable);
        Composite buttonsComposite = new Composite(tableAndButtonsContainer, SWT.NONE);
        buttonsComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        buttonsComposite.setLayout(new GridLayout(1, false));
        AddRemoveColumnsButtons addRemoveButtons = new AddRemoveColumnsButtons(newColumnsMediator);
        addRemoveButtons.createPartControl(buttonsComposite);
        UpDownButtonsComposite upDown = new UpDownButtonsComposite();
        upDown.createPartControl(buttonsComposite);
        // Up and down move the selected column in the table directly, without going through the
        // mediator.
        upDown.addUpDownListener(new UpDownButtonsComposite.UpDownListener() {
            public void moveDown() {
                newColumnsTable.moveDown();
            }
            public void moveUp() {
                newColumnsTable.moveUp();
            }
        });
        // Swaps out the no-op up/down composite the mediator starts with, so later armButtons
        // calls enable and disable these buttons.
        newColumnsMediator.registerUpdownComposite(upDown);
    }
    
    private void showSourceAndPackageOptions(Composite parent) {
        Composite advancedButtonContainer = new Composite(parent, SWT.NONE);
        advancedButtonContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        advancedButtonContainer.setLayout(new GridLayout(2, false));
        
        final Button showAdvanced = new Button(advancedButtonContainer, SWT.PUSH);
        showAdvanced.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        showAdvanced.setText("Advanced>>");
        
        Label advancedButtonDescription = new Label(advancedButtonContainer, SWT.NONE);
        advancedButtonDescription.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
        advancedButtonDescription.setText("Click to change src/package information");
        
        final Composite expandBarContainer = new Composite(parent, SWT.NONE);
        expandBarContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        expandBarContainer.setLayout(new GridLayout(1,false));
        // Hidden until Advanced is pressed; the source/package widget is still created and
        // registered, so its validation counts even while hidden.
        expandBarContainer.setVisible(false);
        
        showAdvanced.addSelectionListener(new SelectionAdapter() {
            protected void handleSelection(SelectionEvent e) {
                // Toggles on the current visibility; the label shows >> when collapsed and << when
                // expanded.
                if(!expandBarContainer.isVisible()) {
                    showAdvanced.setText("Advanced<<");
                    expandBarContainer.setVisible(true);
                } else {
                    showAdvanced.setText("Advanced>>");
                    expandBarContainer.setVisible(false);
                }
            }
        });
        
        SourceAndPackageSelectionWidget sourceAndPackageSelectionContainer = new SourceAndPackageSelectionWidget();
        sourceAndPackageSelectionContainer.createControl(expandBarContainer);
        sourceAndPackageSelectionContainer.init(getModel().getProject());
        // Registering also sets the mediator's validation listener on the widget, so its status
        // feeds canFinish.
        mediator.register(sourceAndPackageSelectionContainer);
    }
    private ScenariosModel getModel() {
        // Taken from the mediator so every part uses the same ScenariosModel.
        return mediator.scenariosModel();
    }
}
