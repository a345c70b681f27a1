/*
 * Draws a labelled, read-only dropdown of the model's table fixtures and passes each selection
 * change to a listener. The constructor builds the widgets at once, so the viewer exists before
 * addSelectionListener is called. The constructor also captures the model's project, which each
 * notification carries alongside the chosen Fixture.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.reuseexisting;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.TableSelectionListener;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class TableNameDropdownComposite {

	private final Composite parent;
	private ComboViewer viewer;
	/**
	 * Read once at construction and not re-read for later notifications.
	 */
	private final IProject project;
	private final ScenariosModel model;

	public TableNameDropdownComposite(final Composite parent, final ScenariosModel model) {
		this.parent = parent;
		this.model = model;
		project = model.getProject();
		initialize();
	}

	private void initialize() {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Two columns: the label at its natural width, and the combo stretching across the
		// remaining space.
		composite.setLayout(new GridLayout(2, false));

		final Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText("&Table Name:");

		// READ_ONLY lets the user pick only from the listed fixtures, not type a name.
		final Combo combo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		viewer = new ComboViewer(combo);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new FixtureLabelProvider());
		// The input must hold only Fixture objects, since FixtureLabelProvider casts every element
		// to Fixture to get its fixtureName.
		viewer.setInput(getUniqueTablesInProject());
	}

	private Collection<Fixture> getUniqueTablesInProject() {
		return model.getAllTableFixtures();
	}

	private static class FixtureLabelProvider extends LabelProvider {
		@Override
		public String getText(final Object element) {
			return ((Fixture) element).fixtureName();
		}
	}

	public void addSelectionListener(final TableSelectionListener listener) {
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				final ISelection selection = event.getSelection();
				// Non-structured selections are ignored. An empty structured selection makes
				// getFirstElement return null, and that null is passed on to the listener as is.
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection sel = (IStructuredSelection)selection;
					Fixture table = (Fixture)sel.getFirstElement();
					listener.tableSelected(project, table);
				}
			}
		});
	}
}
