/*
 * Shows the selected project's saved filters as a table inside a collapsible form section and
 * keeps it in step with a SavedFilterModel. Clicking a row selects that folder in the model and
 * puts its name in the section title, while an empty selection returns to the ALL folder. Model
 * events can arrive from background jobs, so table updates are posted to the UI thread with
 * asyncExec and skipped once the table is disposed. A context menu offers execute, rename and
 * delete actions bound to the model.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import com.thoughtworks.twist.eclipse.ui.views.actions.ExecuteScenariosInSmartFolderAction;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions.DeleteSavedFilterAction;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions.ExecuteMenuListener;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions.RenameSavedFilterAction;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions.SavedFilterDeletionListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.model.WorkbenchContentProvider;

public class SavedFilterTable implements SavedFilterModelListener, SavedFilterModel.TagExpressionChangeListener {
	/**
	 * The %s is filled with the selected folder name or "None selected".
	 */
	private static final String FILTER_HEADER_TEXT = "Saved Filters (%s)";
	private TableViewer tableViewer;
	private final SavedFilterModel model;
	private ExpandableComposite expandableHeader ;
	/**
	 * Every listener added through addSelectionChangedListener, kept so refreshAndSelect can
	 * detach and reattach them all.
	 */
	private List<ISelectionChangedListener> selectionListeners = new ArrayList<ISelectionChangedListener>();
	
	/**
	 * parent must be a SashForm, because the expansion listener casts it to set pane weights. The
	 * table is created before setClient hands it to the header, and the model listeners are
	 * registered before the initial refresh loads the selected project's folders.
	 */
	public SavedFilterTable(final Composite parent, final SavedFilterModel model) {	
		this.model = model;
		expandableHeader = createExpandableComposite(parent);
		expandableHeader.setBackground(null);
		expandableHeader.addExpansionListener(new IExpansionListener() {
			public void expansionStateChanging(ExpansionEvent e) {
			}
			
			// Relative weights: when expanded, this section gets 50 of 250 parts; when collapsed,
			// only 10 of 210, and the second pane takes the rest.
			public void expansionStateChanged(ExpansionEvent e) {
				if (e.getState()) {
					((SashForm)parent).setWeights(new int[] {50, 200});
				} else {
					((SashForm)parent).setWeights(new int[] {10, 200});
				}
			}
		});
		createTable(expandableHeader);
		expandableHeader.setClient(getTable());
		this.model.addSavedFilterModelListener(this);
		this.model.addTagExpressionChangeListener(this);
		// Registered through addSelectionChangedListener, so refreshAndSelect can suspend it while
		// it selects a row in code.
		addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				filterSelectionChanged(event.getSelection());
			}
		});
		refresh(model.selectedProject());
	}

	/**
	 * For a non-empty structured selection, the name is read back from the table widget and only
	 * the first selected row counts. Example: clicking "smoke" selects that folder in the model
	 * and sets the title to "Saved Filters (smoke)".
	 */
	private void filterSelectionChanged(ISelection selection) {
		if (selection.isEmpty()) { 
			resetExpandableHeaderText("None selected");
			model.selectSmartFolder("ALL");
			
		}else if (selection instanceof StructuredSelection) {
			Table table = tableViewer.getTable();
			String smartFolderName = table.getSelection()[0].getText();
			model.selectSmartFolder(smartFolderName);
			resetExpandableHeaderText(smartFolderName);			
		}
	}


	/**
	 * layout is called after setText so the header lays out again around the new title.
	 */
	public void resetExpandableHeaderText(String smartFolderName) {
		expandableHeader.setText(String.format(FILTER_HEADER_TEXT, smartFolderName));		
		expandableHeader.layout();
	}

	private void createTable(Composite parent) {
		FormToolkit toolkit = new FormToolkit(Display.getDefault());
		final Table table = toolkit.createTable(parent, 264196);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(new SavedFilterListProvider(model));
		tableViewer.setLabelProvider(new SavedFilterLabelProvider());
		addTableMenu();
	}
	
	/**
	 * Feeds rows to the viewer. For any WrappedProject input it returns the model's folders for
	 * the model's selected project, not for the passed project; other inputs go to the workbench
	 * provider.
	 */
	private class SavedFilterListProvider extends WorkbenchContentProvider {
		private final SavedFilterModel model;

		public SavedFilterListProvider(SavedFilterModel model) {
			this.model = model;			
		}
		
		@Override
		public Object[] getElements(Object element) {
			if (element instanceof WrappedProject) { 
				return model.smartFoldersForSelectedProjectAsArray();
			}
			return super.getElements(element);
		}
	};
	
	/**
	 * Shows each element's toString as the only column text, with no image; label listeners are
	 * ignored, and no property change relabels a row.
	 */
	public class SavedFilterLabelProvider implements ITableLabelProvider {

		public void addListener(ILabelProviderListener listener) {
			// No-op
		}

		public void dispose() {
			// No-op	
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
			// No-op
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			return element.toString();
		}
	}

	
	private ExpandableComposite createExpandableComposite(Composite composite) {
		FormToolkit formToolkit = new FormToolkit(composite.getDisplay());
		ExpandableComposite occurencesComposite = formToolkit.createExpandableComposite(composite, 16402);
		occurencesComposite.setText("Saved Filters");
		return occurencesComposite;
	}
	
	private void refresh(WrappedProject wrappedProject) {
		tableViewer.setInput(wrappedProject);
	}
	
	private Table getTable() {
		return tableViewer.getTable();
	}
	

	/**
	 * Prefers the row highlighted in the table; when none is highlighted, for example after
	 * deSelect, it returns the model's selected folder.
	 */
	public String selectedSmartFolder() {
		TableItem[] items = getTable().getSelection();
		if ((items != null) & (items.length > 0)) {
			return items[0].getText();
		} else {
			return this.model.selectedSmartFolder();
		}
	}

	/**
	 * Clears the highlight and the title on the UI thread; this method does not call the model
	 * itself.
	 */
	public void deSelect() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if(!tableViewer.getTable().isDisposed()) {
					getTable().deselectAll();
					resetExpandableHeaderText("None selected");			
				}
			}
		});
	}

	public void projectSelectionChanged() {
		resetTable();
	}

	/**
	 * Reloads the rows for the newly selected project, then selects ALL in the model, which
	 * notifies the model's listeners again.
	 */
	public void resetTable() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if(!tableViewer.getTable().isDisposed()) {
					tableViewer.setInput(model.selectedProject());
					model.selectSmartFolder("ALL");
				}				
			}
		});
	}

	public void filterSelectionChanged() {
	}
	/**
	 * The model has already switched to ALL in tagsFilterChanged, so the table's highlight and
	 * title are cleared to match.
	 */
	public void tagExpressionChanged(String tagFilterExpression) {
		deSelect();
	}

	/**
	 * Registers on the viewer and records the listener; adding through here rather than on the
	 * viewer directly lets refreshAndSelect suspend it.
	 */
	public void addSelectionChangedListener(ISelectionChangedListener smartFolderSelectionListener) {
		tableViewer.addSelectionChangedListener(smartFolderSelectionListener);
		selectionListeners.add(smartFolderSelectionListener);
	}
	
	private void removeAllSelectionListeners() {
		for (ISelectionChangedListener listener : selectionListeners) {
			tableViewer.removeSelectionChangedListener(listener);
		}
	}
	
	private void addAllSelectionListeners() {
		for (ISelectionChangedListener listener : selectionListeners) {
			tableViewer.addSelectionChangedListener(listener);
		}
	}
	
	
	/**
	 * setInput runs first so the rows exist, then the row is found by its index in the model's
	 * folder list and scrolled into view. Listeners are detached meanwhile, so this programmatic
	 * selection does not call model.selectSmartFolder or fire model events.
	 */
	public void refreshAndSelect(final String filterName) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if(!tableViewer.getTable().isDisposed()) {
						removeAllSelectionListeners();
						tableViewer.setInput(model.selectedProject());
						tableViewer.setSelection(new StructuredSelection(tableViewer.getElementAt(model.smartFoldersForSelectedProject().indexOf(filterName))), true);
						addAllSelectionListeners();
					}				
				}
			});
	}
	
	/**
	 * Each action receives the model, and rename and delete also receive this table. The rename
	 * callback writes the new name into the title and ignores null. Each of the two menu listeners
	 * gets the model and one action.
	 */
	public void addTableMenu() {
		final MenuManager tableContextMenu = new MenuManager();
		final ExecuteScenariosInSmartFolderAction executeScenariosAction = new ExecuteScenariosInSmartFolderAction(model);
		tableContextMenu.add(executeScenariosAction);

		final RenameSavedFilterAction renameFilterAction = new RenameSavedFilterAction(model, new FilterSavedNotification(){

			public void filterUpdatedAs(String savedFilterName) {
				if (savedFilterName != null) {
					resetExpandableHeaderText(savedFilterName);
				}
			}},this);
		tableContextMenu.add(renameFilterAction);

		final DeleteSavedFilterAction deleteSmartFolderAction = new DeleteSavedFilterAction(model, this);
		tableContextMenu.add(deleteSmartFolderAction);

		Menu contextMenu = tableContextMenu.createContextMenu(getTable());
		contextMenu.addMenuListener(new ExecuteMenuListener(model, executeScenariosAction));
		contextMenu.addMenuListener(new SavedFilterDeletionListener(model, deleteSmartFolderAction));
		getTable().setMenu(contextMenu);
	}
}
