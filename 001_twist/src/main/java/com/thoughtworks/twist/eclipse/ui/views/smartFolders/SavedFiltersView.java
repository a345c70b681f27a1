/*
 * Builds an Eclipse view that filters a resource tree of scenarios by tag expression and lets the
 * user save and pick named filters. createComponents makes one model from a project monitor, then
 * a project drop-down and a vertical sash. The sash holds the saved-filter table above a panel
 * with the search box, a manual-only checkbox and the inherited navigator tree. The widgets share
 * that model: the search box feeds it expressions, the tree wrapper listens to it and reapplies
 * its filter, and a model listener copies the chosen folder's expression back into the search box.
 * Tree selections reach the workbench through an inner provider registered on the site.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import com.thoughtworks.twist.core.InvalidTagExpression;
import com.thoughtworks.twist.core.tag.TagExpressionEvaluator;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.tags.SearchBox;
import com.thoughtworks.twist.eclipse.core.editor.tags.SearchBoxTextProvider;
import com.thoughtworks.twist.eclipse.core.project.TwistProjectMonitor;
import com.thoughtworks.twist.eclipse.core.views.ContentAssistProcessorFactory;
import com.thoughtworks.twist.eclipse.core.views.TagSource;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.WidgetContentValidator;
import com.thoughtworks.twist.eclipse.ui.views.ResourceContentProvider;
import com.thoughtworks.twist.eclipse.ui.views.ResourceLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.Bag;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.ui.packageview.PackageExplorerProblemsDecorator;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.views.navigator.ResourceNavigator;

public class SavedFiltersView extends ResourceNavigator {
    /**
     * Serves as the search box's prompt text and is also handed to the content-assist factory.
     */
    public static final String DEFAULT_TEXT = "Filter by Tags - Ctrl+Space for Suggestions";

    /**
     * Shared by every widget in the view; created before any of them, since each constructor
     * receives it.
     */
    private SavedFilterModel model;
	private SearchBox searchBox;
	private ScenariosTreeViewer scenariosTreeViewer;
	private SavedFilterSelectionChangeProvider provider;
	private SavedFilterTable smartFoldersTable;
	/**
	 * Created in createComponents and stopped in dispose.
	 */
	private TwistProjectMonitor monitor;
	
	public void createPartControl(Composite aParent) {
		createComponents(aParent);
	}

	private void createComponents(Composite aParent) {
		Composite composite = createOuterComposite(aParent, 1);
		// The monitor is kept in a field so dispose can reach it. The model must exist here,
		// because every widget built below takes it in its constructor.
		model=(new SavedFilterModelFactory().create(monitor = new TwistProjectMonitor()));
		new ProjectListDropDown(composite, model);
		
		SashForm sashForm = createSashForm(composite);
		createSmartFoldersList(sashForm);
		
		Composite scenarioViewComposite = createOuterComposite(sashForm, 1);
		// SWT needs one weight per sash child, so this call comes after both the table and the
		// scenario panel exist; 10 against 200 gives the table about 10/210, roughly 5%, of the
		// height.
		sashForm.setWeights(new int[] { 10, 200 });
        createSeparator(scenarioViewComposite);
		createTagExpressionForm(scenarioViewComposite);
        createManualFilter(scenarioViewComposite);
		// Must run before the provider is wired on the next lines, because it creates
		// scenariosTreeViewer.
		createScenariosTreeViewer(scenarioViewComposite);
		provider = new SavedFilterSelectionChangeProvider();
		// The site reads the selection through the provider, which hands back the tree wrapper's
		// stored selection rather than the raw tree selection.
		getSite().setSelectionProvider(provider);
		scenariosTreeViewer.addSelectionChangeListener(provider);
		
		composite.pack();
        // Hooked last because the listener touches searchBox and smartFoldersTable, which exist
        // only after the steps above.
        hookTagExpressionClearListener();
	}
    private void hookTagExpressionClearListener() {
        model.addSavedFilterModelListener(new SavedFilterModelListener(){

            public void projectSelectionChanged() {
            }
            public void filterSelectionChanged() {
                searchBox.folderChanged(model.tagExpression());
                // When the selected folder is "ALL", any row selected in the table is cleared.
                if ( model.selectedSmartFolder().equals("ALL"))smartFoldersTable.deSelect();
            }
            
        });
    }
    private void createSeparator(Composite parent) {
        FormToolkit formToolkit = new FormToolkit(parent.getDisplay());
        Label separator = formToolkit.createSeparator(parent, SWT.HORIZONTAL | SWT.SHADOW_IN);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
    }
    private void createManualFilter(Composite composite) {
        final Button manualCheckBox= new Button(composite, SWT.CHECK);
        manualCheckBox.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        manualCheckBox.setText("Manual Scenarios");
        manualCheckBox.setToolTipText("Show Manual Scenarios only");
        // Toggling the box sets the model's scenario type to MANUAL or NONE and then refreshes the
        // tree so the filter is run again; a default selection does nothing.
        manualCheckBox.addSelectionListener(new SelectionListener(){
            public void widgetSelected(SelectionEvent e) {
                boolean isManual= manualCheckBox.getSelection();
                model.selectManualType(isManual);
                scenariosTreeViewer.refresh();
            }
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
    }
    private void createScenariosTreeViewer(Composite sashForm) {
		// The inherited navigator builds its tree inside the given composite; getViewer() returns
		// that tree only after this call.
		super.createPartControl(sashForm);
		scenariosTreeViewer = new ScenariosTreeViewer(getViewer(), model);
	}
	
	private Composite createOuterComposite(Composite aParent, int numberOfColumns) {
		Composite composite = new Composite(aParent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(numberOfColumns, false));
		return composite;
	}
	
	private void createSmartFoldersList(SashForm sashForm) {
		smartFoldersTable = new SavedFilterTable(sashForm, model);
	}
	
	private void createTagExpressionForm(Composite parent) {
		createSearchBox(parent);
		searchBox.addListener(model);
	}

	private void createSearchBox(Composite parent) {
		TagSource tagsSource= new TagsInProject();
		IContentAssistProcessor tagContentAssistProcessor = ContentAssistProcessorFactory.getContentAssistProcessorFor(DEFAULT_TEXT, tagsSource );
		// The validator allows every operator, and the hint text lists the ones the expression
		// language accepts.
		searchBox = new SearchBox("Filter:", parent, DEFAULT_TEXT, "You may use logical operators. &&&, |, ! and (, )", WidgetContentValidator.ALL_OPERATORS_ALLOWED, tagContentAssistProcessor );
        searchBox.changeToResetTextMode(new SearchBoxTextProvider.ResetToAllSearchTextProvider(model));
		// The Save button is added inside the search box's own composite rather than the outer
		// panel.
		createSaveButtons(searchBox.composite());
	}

	private void createSaveButtons(Composite composite) {
		Button button = new Button(composite, SWT.PUSH);
		button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		button.setText("Save");
		// After the dialog, the table's header text is reset to whatever name the dialog reports.
		button.addSelectionListener(new SaveListener(model, searchBox, new FilterSavedNotification(){
		    public void filterUpdatedAs(String savedFilterName) {
		        smartFoldersTable.resetExpandableHeaderText(savedFilterName);
		    }}, smartFoldersTable));
	}

	public void setFocus() {
		// Focus goes to the search box, so typing starts a filter at once.
		searchBox.setFocus();
	}

	// The monitor is a workspace listener: it stops with the view, whose widgets the model updates.
	public void dispose() {
		monitor.dispose();
		super.dispose();
	}

	private SashForm createSashForm(Composite aParent) {
		SashForm sashForm = new SashForm(aParent, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return sashForm;
	}

	/**
	 * Handles the Save button: the current expression is checked first, and only a valid one opens
	 * the save dialog. A bad one shows an error through the plugin, and no dialog opens.
	 */
	private static final class SaveListener implements SelectionListener {
		private final SavedFilterModel model;
		private final SearchBox searchBox;
        private final FilterSavedNotification filterSavedNotification;
        private final SavedFilterTable table;
		public SaveListener(SavedFilterModel model, SearchBox searchBox, FilterSavedNotification filterSavedNotification, SavedFilterTable table) {
			this.model = model;
			this.searchBox = searchBox;
            this.filterSavedNotification = filterSavedNotification;
            this.table = table;
		}

		public void widgetSelected(SelectionEvent e) {
			try {
				validate(searchBox.getFilterExpression());
				// The expression is read from the search box again here, after validate has
				// accepted it.
				SaveFilterDialog filterSaveDialog = new SaveFilterDialog(searchBox.getFilterExpression(), model, table);
				filterSaveDialog.open();
				filterSavedNotification.filterUpdatedAs(filterSaveDialog.getSavedFilterName());
			} catch (InvalidTagExpression exception) {
				TwistCorePlugin.displayError("Save Expression Error", exception.getMessage(), exception.getErrorDetails());
			}
		}

		/**
		 * Rejects null or "" (StringUtils.isEmpty is true for both) with an "Empty tag expression"
		 * error. Otherwise it evaluates the expression against the selected project's tags; the
		 * result is discarded, and the call is there only for any InvalidTagExpression it throws.
		 */
		private void validate(String filterExpression) throws InvalidTagExpression {
			if (StringUtils.isEmpty(filterExpression)) {
				throw new InvalidTagExpression("", "Empty tag expression");
			}
			Bag tagsForSelectedProject = model.tagsForSelectedProject();
			new TagExpressionEvaluator(filterExpression).evaluate(tagsForSelectedProject);
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			// Pressing Enter on the button saves just like a click.
			widgetSelected(e);
		}
	}

	/**
	 * Reads the model on each call, so tag suggestions follow whichever project is selected at
	 * that moment.
	 */
	private final class TagsInProject implements TagSource {
		public Bag tags() {
			return model.tagsForSelectedProject();
		}
	}
	
	/**
	 * Replaces the navigator's default content provider with the project's own resource provider.
	 */
	@Override
	protected void initContentProvider(TreeViewer viewer) {
		viewer.setContentProvider(new ResourceContentProvider());
	}
	
	@Override
	protected void initLabelProvider(TreeViewer viewer) {
		// Wraps the resource labels in JDT's problem decorator, so error and warning markers show
		// on tree items.
		viewer.setLabelProvider(
                new DecoratingLabelProvider(new ResourceLabelProvider(), new PackageExplorerProblemsDecorator()));
	}
	
	/**
	 * Turns a raw selection into the view's form through SelectionFactory, using this view's tree.
	 */
	public IStructuredSelection selectedScenarios(ISelection selection) {
		return SelectionFactory.getSelection(selection, getViewer());
	}

	/**
	 * Listens to tree selection changes and acts as the site's selection provider. Each change is
	 * stored in the tree wrapper and sent on to every registered listener with this object as the
	 * source. getSelection returns the stored selection after SelectionFactory translates it.
	 */
	private class SavedFilterSelectionChangeProvider implements 
				ISelectionProvider, ISelectionChangedListener {
		private List<ISelectionChangedListener> listeners = new ArrayList<ISelectionChangedListener>();

		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			listeners.add(listener);
		}

		public ISelection getSelection() {
			return scenariosTreeViewer.getSelection();
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			listeners.remove(listener);
		}

		public void setSelection(ISelection selection) {
			scenariosTreeViewer.setSelection(selection);
			notifyListeners(selection);
		}

		private void notifyListeners(ISelection selection) {
			for (ISelectionChangedListener listener : listeners) {
				// A new event is built for each listener, all carrying the same selection.
				listener.selectionChanged(new SelectionChangedEvent(this, selection));
			}
		}

		public void selectionChanged(SelectionChangedEvent event) {
			setSelection(event.getSelection());
		}
	}
	
	/**
	 * Expects an IStructuredSelection; true only when it holds exactly one IProject.
	 */
	public boolean isProjectSelection(ISelection selection) {
		return SelectionFactory.isSingleProjectSelected(((IStructuredSelection)selection).toArray());
	}
	
    public TagSource getTagSource() {
        return new TagsInProject();
    }
    public IProject getSelectedProject() {
        // With no project selected the model's project is WrappedProject.NONE, whose target is
        // null.
        return model.selectedProject().getTarget();
    }
    
}
