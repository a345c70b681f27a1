/*
 * A project picker made of a label and a read-only combo, bound to a SavedFilterModel. Picking an
 * entry sends the project's name to the model. The model reports back through
 * SavedFilterModelListener, and the combo's items and text are then rebuilt from the model on the
 * UI thread. Filter selection changes do not touch this control.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class ProjectListDropDown implements SavedFilterModelListener {
    private Combo combo;
    private final SavedFilterModel model;

    public ProjectListDropDown(Composite parent, SavedFilterModel model) {
        this.model = model;
        // The combo must exist before the model listener and selection listener are attached,
        // since both callbacks use it.
        createLabelAndCombo(parent);
        model.addSavedFilterModelListener(this);
        combo.addSelectionListener(new ProjectSelectionListener(this));
        intializeDropdown();
    }

    private void createLabelAndCombo(Composite parent) {
        Composite composite = new Composite(parent, SWT.FILL);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        composite.setLayout(new GridLayout(2, false));
        createLabel(composite);
        createCombo(composite);
    }

    private void createLabel(Composite composite) {
        Label label = new Label(composite, SWT.CENTER);
        label.setText("Project:");
    }

    private void createCombo(Composite parent) {
        this.combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // This fills the items synchronously at creation; the deferred initialization fills them
        // again and sets the selected text.
        populateProjectDropDown();
    }

    private void populateProjectDropDown() {
        combo.setItems(model.getProjectNameArray());
    }

    private void selectProject(String selectedProjectName) {
        // On a read-only SWT combo, setText can only show one of the items, so the name must
        // already be in the list set just before.
        combo.setText(selectedProjectName);
    }

    private final class ProjectSelectionListener implements SelectionListener {
        private final ProjectListDropDown dropDown;

        ProjectSelectionListener(ProjectListDropDown dropDown) {
            this.dropDown = dropDown;
        }

        /**
         * Plain and default selection are handled the same way.
         */
        public void widgetSelected(SelectionEvent e) {
            widgetDefaultSelected(e);
        }

        public void widgetDefaultSelected(SelectionEvent e) {
            // The text of the combo that fired the event is the chosen project name, and the model
            // resolves it to a project.
            String projectName = ((Combo) e.getSource()).getText();
            dropDown.model.selectProjectWithName(projectName);
        }
    }

    /**
     * Replaces every project entry with one message and selects it, so the message is what the
     * combo shows.
     */
    public void noAvailableProjects() {
        combo.setItems(new String[] {"Please create/open a new Twist project ..."});
        combo.select(0);
    }

    /**
     * Filter changes leave the project combo as it is.
     */
    public void filterSelectionChanged() {}

    public void projectSelectionChanged() {
        intializeDropdown();
    }

    private void intializeDropdown() {
        // Deferred to the UI thread so model events raised from other threads can update the
        // widget; the fill and the selected text apply together in one run, unless the view has
        // closed meanwhile.
        Display.getDefault().asyncExec(new Runnable(){
            public void run() {
                if (combo.isDisposed())
                    return;
                populateProjectDropDown();
                selectProject(model.selectedProjectName());
            }
        });
    }
}
