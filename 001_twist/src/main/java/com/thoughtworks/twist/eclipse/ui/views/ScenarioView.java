/*
 * Shows workspace projects and their scenario files in a tree, with an execution results pane
 * below it in a vertical sash. The tree is narrowed by a tag expression typed into a search box
 * and by a "Manual Scenarios" checkbox. The search box callback and the checkbox handler update
 * the shared fields tagFilter and isManual and then schedule a refresh on the UI thread; both tree
 * filters read those fields. Workspace resource changes refresh only the affected project. The
 * view is also its own selection provider: it rewrites tree selections before publishing them to
 * its listeners and the execution view.
 */
package com.thoughtworks.twist.eclipse.ui.views;

import com.thoughtworks.twist.core.LineNumberAwareTestListener;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.tag.Tags;
import com.thoughtworks.twist.core.utils.ListenerList;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.tags.SearchBox;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;
import com.thoughtworks.twist.eclipse.core.tagmanagement.TagSearchListener;
import com.thoughtworks.twist.eclipse.core.views.ContentAssistProcessorFactory;
import com.thoughtworks.twist.eclipse.core.views.TagSource;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.WidgetContentValidator;
import com.thoughtworks.twist.eclipse.ui.views.execution.ExecutionView;
import com.thoughtworks.twist.eclipse.ui.views.execution.ExecutionViewTestListener;
import com.thoughtworks.twist.eclipse.ui.views.execution.TestResult;
import com.thoughtworks.twist.eclipse.ui.views.execution.UIThreadTestListenerNotifier;
import com.thoughtworks.twist.eclipse.ui.views.stacktrace.StackTraceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.HashBag;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jdt.internal.ui.packageview.PackageExplorerProblemsDecorator;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.navigator.ResourceNavigator;

public class ScenarioView extends ResourceNavigator implements TagSearchListener, IResourceChangeListener, ISelectionProvider, ISelectionChangedListener {

	public static final String DEFAULT_TEXT = "Filter by Tags - Ctrl+Space for Suggestions";
	/**
	 * Built once, when the class loads, from the display of the loading thread, and shared by
	 * every instance of the view.
	 */
	private static final Color SELECTION_HIGHLIGHT_COLOR = new Color(Display.getCurrent(), 235, 238, 219);
	public static final String VIEW_ID = ScenarioView.class.getName();
	private SearchBox searchBox;
	/**
	 * Starts empty, so TagSearchFilter passes every element until the search box reports an
	 * expression.
	 */
	private String tagFilter = "";
	private ExecutionView executionView;
	/**
	 * Last selection passed to setSelection; it stays null until the first tree or execution view
	 * selection arrives.
	 */
	private ISelection selection;

	private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<ISelectionChangedListener>();
	/**
	 * Mirrors the checkbox state; ManualScenarioFilter reads it on every refresh.
	 */
	protected boolean isManual;

	@Override
	public void createPartControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.minimumWidth = 250;
		layoutData.widthHint = 250;
		composite.setLayoutData(layoutData);
		composite.setLayout(new GridLayout(1, false));
		// Content assist for this box draws on a tag source that returns a new empty bag on each
		// call.
		this.searchBox = new SearchBox("Filter:", composite, DEFAULT_TEXT,"You may use logial operators. &&&, |, ! and (, )", WidgetContentValidator.ALL_OPERATORS_ALLOWED,ContentAssistProcessorFactory.getContentAssistProcessorFor(DEFAULT_TEXT, new TagSource() {

			public Bag tags() {
				return new HashBag();
			}
		}));
		// Registers this view as the box's TagSearchListener, so tagsFilterChanged below is its
		// callback.
		searchBox.addListener(this);
		
		final Button manualCheckBox = new Button(composite, SWT.CHECK);
		manualCheckBox.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		manualCheckBox.setText("Manual Scenarios");
		manualCheckBox.setToolTipText("Show Manual Scenarios only");
		
		manualCheckBox.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// The flag must be stored before refreshView, because the refresh runs
				// ManualScenarioFilter, which reads it.
				isManual = manualCheckBox.getSelection();
				refreshView();
			}});
		
		SashForm sashForm = new SashForm(composite, SWT.VERTICAL);
		sashForm.setLayoutData(layoutData);
		// The navigator builds its tree inside the sash through the createViewer override, so the
		// tree becomes the upper pane. The execution view created next is the lower pane, and
		// weights 10:4 give the tree about 71% of the height.
		super.createPartControl(sashForm);
		executionView = new ExecutionView(StackTraceView.VIEW_ID);
		executionView.create(sashForm);
		sashForm.setWeights(new int[] {10, 4});
		getViewer().expandAll();
		getViewer().getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Wires selection both ways: tree changes reach selectionChanged, and the site and
		// execution view see the rewritten selection this provider publishes.
		executionView.registerSelectionProvider(this);
		getViewer().addSelectionChangedListener(this);
		getSite().setSelectionProvider(this);
	}

	@Override
	protected TreeViewer createViewer(Composite parent) {
		TreeViewer viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// Hash lookup lets the viewer map elements to tree items quickly, which matters for
		// refresh(project) and expandToLevel(project).
		viewer.setUseHashlookup(true);
		// Added here and removed in dispose, so workspace events reach resourceChanged only while
		// the view exists.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
		initCustomSelectionPainter(viewer);
		initContentProvider(viewer);
		initLabelProvider(viewer);
		initFilters(viewer);
		initListeners(viewer);
		return viewer;
	}

	private void initCustomSelectionPainter(TreeViewer viewer) {
		final Tree tree = viewer.getTree();
        tree.addListener(SWT.EraseItem, new Listener() {
            public void handleEvent(Event event) {
                // Clearing BACKGROUND on every row stops the default erase. Selected rows get the
                // highlight filled across the full client width, so it spans the whole row and not
                // just the text. Clearing SELECTED afterwards stops the native selection from
                // being painted over the fill.
                event.detail &= ~SWT.BACKGROUND;
                if ((event.detail & SWT.SELECTED) == 0) {
                    return;
                }
                int clientWidth = tree.getClientArea().width;
                GC gc = event.gc;
                Color oldBackground = gc.getBackground();
                gc.setBackground(SELECTION_HIGHLIGHT_COLOR);
                gc.fillRectangle(0, event.y, clientWidth, event.height);
                // Foreground is left black so selected text stays readable on the light highlight;
                // only the background is restored.
                gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                gc.setBackground(oldBackground);
                event.detail &= ~SWT.SELECTED;
            }
        });
	}

	@Override
	protected void initFilters(TreeViewer viewer) {
		// JFace shows an element only if every installed filter selects it, so the tag filter and
		// the manual filter both apply on top of the navigator's own filters.
		super.initFilters(viewer);
		viewer.addFilter(new TagSearchFilter(TwistCorePlugin.getDefault().getTwistWorkspace()));
		viewer.addFilter(new ManualScenarioFilter());
	}

	protected void initContentProvider(TreeViewer viewer) {
		viewer.setContentProvider(new ResourceContentProvider());
	}

	protected void initLabelProvider(TreeViewer viewer) {
		viewer.setLabelProvider(new DecoratingLabelProvider(new ResourceLabelProvider(), new PackageExplorerProblemsDecorator()));
	}

	@Override
	public void setFocus() {
		this.searchBox.setFocus();
	}

	@Override
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		super.dispose();
	}

	/**
	 * Reads the current expression back from the search box rather than using the argument, then
	 * schedules a refresh.
	 */
	public void tagsFilterChanged(String tagFilterExpression) {
		tagFilter = tags();
		refreshView();
	}

	private String tags() {
		return searchBox.getFilterExpression();
	}

	/**
	 * Runs through asyncExec, so it can be called from any thread, and the disposed check covers a
	 * view closed before the runnable runs. The tree is expanded only while a tag filter is set,
	 * so matching scenarios under projects become visible; refresh(true) also updates labels.
	 */
	private void refreshView() {
		getViewer().getControl().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!getViewer().getControl().isDisposed()) {
					if (!StringUtils.isEmpty(tagFilter)) {
						getViewer().expandAll();
					}
					getViewer().refresh(true);
				}
			}
		});
	}

	/**
	 * Keeps a project only when it has a "scenarios" folder; elements that are not projects always
	 * pass.
	 */
	static class ProjectsWithoutScenariosFilter extends ViewerFilter {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof IProject) {
				final IProject project = (IProject) element;
				return project.getFolder("scenarios").exists();
			}
			return true;
		}
	}

	class TagSearchFilter extends ViewerFilter {

		private final TwistWorkspace project;

		public TagSearchFilter(TwistWorkspace project) {
			this.project = project;
		}
		
		/**
		 * With an empty filter everything passes. A project stays if any of its scenarios matches,
		 * and a file directly under a project stays only if its own scenario matches. Deeper
		 * elements pass. Example: with filter "smoke", a project holding scenarios tagged smoke
		 * and slow is shown, but its slow file is hidden.
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (StringUtils.isEmpty(ScenarioView.this.tagFilter)) {
				return true;
			}
			if (element instanceof IProject) {
				return checkProjectHasOneOrMoreScenariosWithMatchingTags(project, (IProject) element, new ScenarioFilter() {
					public boolean stays(Scenario scenario) {
						return new Tags(scenario).matchesExpression(tagFilter);
					}
				});
			} else if (parentElement instanceof IProject && element instanceof IFile) {		
				return new Tags(project.getScenario((IFile) element)).matchesExpression(tagFilter);
			}
			return true;
		}

	}

	/**
	 * Returns true at the first scenario the predicate keeps; a project with no scenarios yields
	 * false, so it is hidden whenever a filter is active.
	 */
	private boolean checkProjectHasOneOrMoreScenariosWithMatchingTags(TwistWorkspace project, IProject aProject, ScenarioFilter filter) {
		List<Scenario> scenarios = project.getScenariosInProject(aProject);
		for (Scenario scenario : scenarios) {
			if (filter.stays(scenario)) {
				return true;
			}
		}
		return false;
	}
	
	public void resourceChanged(IResourceChangeEvent event) {
		// Events without a delta carry no resource to locate, so nothing is refreshed.
		if (event.getDelta() == null) {
			return;
		}
		try {
        	// When no project can be found in the delta, the exception is swallowed and no refresh
        	// happens.
        	refreshView(getProject(event.getDelta()));
		} catch (ProjectNotFoundException e) {
		}
	}

	private void refreshView(final IProject project) {
		getViewer().getControl().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!getViewer().getControl().isDisposed()) {
					// Only the changed project's subtree is expanded and refreshed, leaving other
					// projects' expansion state alone.
					getViewer().expandToLevel(project, TreeViewer.ALL_LEVELS);
					getViewer().refresh(project, true);
				}
			}
		});
	}

	/**
	 * Descends the delta and follows only the first affected child at each level until it reaches
	 * a project resource. A workspace-root delta whose first child is project P returns P, so if
	 * one event touches several projects, only the first is refreshed. Reaching a delta with no
	 * children and no project throws.
	 */
	private IProject getProject(IResourceDelta delta) throws ProjectNotFoundException {

		IResource resource = delta.getResource();

		if (isProjectChange(resource)) {
			return (IProject) resource;
		}

		IResourceDelta[] affectedChildren;
		if ((affectedChildren = delta.getAffectedChildren()).length != 0) {
			IResourceDelta resourceDelta = affectedChildren[0];
			return getProject(resourceDelta);
		} else {
			throw new ProjectNotFoundException();
		}
	}

	private boolean isProjectChange(IResource resource) {
		if (resource != null && resource.getType() == IResource.PROJECT) {
			return true;
		}
		return false;
	}

	/**
	 * Stacks three listeners: the execution view listener for this project, a line-number-aware
	 * wrapper, then a decorator from UIThreadTestListenerNotifier. Any exception, including one
	 * from opening the view, is rethrown unchecked.
	 */
	public static TestListener getExecutionViewListener(IProject project) {
        try {
                return UIThreadTestListenerNotifier.decorate(new LineNumberAwareTestListener(
                        new ExecutionViewTestListener(getExecutionView(), project, ExecutionViewTestListener.PUBLISH_RESULTS)));
        } catch (Exception e) {
                throw new RuntimeException(e);
        }
	}
	

	/**
	 * Opens or activates this view synchronously on the UI thread and returns its execution pane.
	 * The one-element array lets the anonymous Runnable hand the view back to the calling thread.
	 */
	public static ExecutionView getExecutionView() {
		final ScenarioView[] views = new ScenarioView[1]; 
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable(){

			public void run() {
                try {
					views[0] = (ScenarioView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(ScenarioView.class.getName());
				} catch (PartInitException e) {
					throw new RuntimeException(e);
				}
			}});
		return views[0].executionView;
	}

	public class ProjectNotFoundException extends Exception {}

	
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		this.listeners.addListener(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		this.listeners.removeListener(listener);
	}

	public ISelection getSelection() {
		return selection;
	}

	/**
	 * Each listener receives a new event object carrying this provider and the stored selection.
	 */
	public void setSelection(ISelection selection) {
		this.selection = selection;
		for (ISelectionChangedListener listener : listeners) {
			listener.selectionChanged(new SelectionChangedEvent(this, selection));
		}
	}

	/**
	 * Checks run in order. Execution view results pass through unchanged. A single project becomes
	 * a live selection of its visible children. A single resource becomes a one-element selection.
	 * Items spanning more than one project become empty. Anything else passes unchanged. The
	 * project test must precede the resource test because an IProject is also an IResource.
	 * Example: two files from one project pass as selected, while files from projects A and B
	 * publish EMPTY.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		ISelection select = event.getSelection();
		// Assumes every incoming selection is structured; the cast fails for any other kind.
		IStructuredSelection structuredSelection = (IStructuredSelection) select;
		if (isExecutionViewSelection(structuredSelection)) {
			setSelection(select);
			return;
		} 
		Object[] selection = structuredSelection.toArray();
		if (isSingleProjectSelected(selection)) {
			IProject project = (IProject) selection[0];
			setSelection(new SingleProjectSelection(project, getTreeViewer()));
		} else if (isSingleScenarioSelected(selection)) {
			setSelection(new StructuredSelection(selection[0]));
		} else if (isMulipleProjectSeleced(selection)) {
			setSelection(StructuredSelection.EMPTY);
		} else {
			setSelection(select);
		}
	}

	private boolean isExecutionViewSelection(IStructuredSelection structuredSelection) {
		// An empty selection has a null first element, so it fails this test and falls through to
		// the tree rules.
		return structuredSelection.getFirstElement() instanceof TestResult;
	}

	private boolean isSingleScenarioSelected(Object[] array) {
		if (array.length == 1 && array[0] instanceof IResource) {
			return true;
		}
		return false;
	}

	private boolean isSingleProjectSelected(Object[] array) {
		if (array.length == 1 && array[0] instanceof IProject) {
			return true;
		}
		return false;
	}

	private boolean isMulipleProjectSeleced(Object[] array) {
		IResource[] resources = new IResource[array.length];
		// Every selected element must be an IResource, because arraycopy into an IResource array
		// type-checks each element.
		System.arraycopy(array, 0, resources, 0, array.length);
		return hasMultipleProjects(resources);
	}

	private boolean hasMultipleProjects(IResource[] items) {
		// Projects are told apart by name; zero or one distinct name means the selection stays
		// within a single project.
		Set<String> projects = new HashSet<String>();
		for (IResource item : items) {
			String project = item.getProject().getName();
			projects.add(project);
		}
		if (projects.size() > 1) {
			return true;
		}
		return false;
	}

	/**
	 * Computes its contents on every call from the tree as currently filtered and expanded, not as
	 * it was when the selection was made. Each accessor goes through toArray, which blocks on the
	 * UI thread; getFirstElement does this twice.
	 */
	public static class SingleProjectSelection implements IStructuredSelection {

		private final IProject project;
		TreeViewer viewer;

		public SingleProjectSelection(IProject project, TreeViewer viewer) {
			this.project = project;
			this.viewer = viewer;
		}

		/**
		 * Searches only the top-level tree items for the one whose data equals the project, then
		 * collects the data of its direct children, skipping children with null data. Nested
		 * folders are not descended, and an unknown project yields an empty array.
		 */
		private Object[] getVisibleScenarios(final IProject project) {
			final ArrayList<Object> result = new ArrayList<Object>();
			viewer.getTree().getDisplay().syncExec(new Runnable(){
				public void run() {
					TreeItem[] projects = viewer.getTree().getItems();
					for (int i = 0; i < projects.length; i++) {
						if (projects[i].getData().equals(project)) {
							TreeItem[] items = projects[i].getItems();
							for (TreeItem item : items) {
								Object itemData = item.getData();
								if (itemData != null) {
									result.add(itemData);
								}
							}
							break;
						}
					}
				}});
			return result.toArray();
		}

		public Object getFirstElement() {
			return toList().size() >= 1 ? toList().get(0) : null;
		}

		public Iterator iterator() {
			return toList().iterator();
		}

		public int size() {
			return toList().size();
		}

		public Object[] toArray() {
			return getVisibleScenarios(project);
		}

		public List toList() {
			return Arrays.asList(toArray());
		}

		public boolean isEmpty() {
			return toList().isEmpty();
		}
	}
	
    /**
     * Supplies the view's context help. NONE means the help context does not change with
     * selection; every other adapter request goes to the navigator.
     */
    public Object getAdapter(Class adapter) {
        if (IContextProvider.class.equals(adapter)) {
                return new IContextProvider() {
                        public IContext getContext(Object target) {
                                return HelpSystem.getContext("com.thoughtworks.twist.help.view_scenarios");
                        }

                        public int getContextChangeMask() {
                                return NONE;
                        }

                        public String getSearchExpression(Object target) {
                                return null;
                        }
                };
        }
        return super.getAdapter(adapter);
    }

    /**
     * Inactive while the checkbox is clear. Otherwise a file is kept only if its scenario is
     * manual, and a project is kept only if it holds a manual scenario that also matches the tag
     * filter. Other elements pass. File tags are checked separately by TagSearchFilter.
     */
    private final class ManualScenarioFilter extends ViewerFilter {
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			if (!isManual) {
				return true;
			}
			
			if (element instanceof IFile) {
				Scenario scenario = TwistCorePlugin.getDefault().getTwistWorkspace().getScenario((IFile) element);
				if (!scenario.isManual()) {
					return false;
				}
			}

			if (element instanceof IProject) {
				return checkProjectHasOneOrMoreScenariosWithMatchingTags(TwistCorePlugin.getDefault().getTwistWorkspace(), (IProject) element, new ScenarioFilter() {
					public boolean stays(Scenario scenario) {
						// A project passes only when a scenario is both manual and matches the tag
						// filter; an empty filter matches every scenario.
						if (new Tags(scenario).matchesExpression(tagFilter) && scenario.isManual()) {
							return true;
						}
						return false;
					}
				});
			}
			return true;
		}
	}

    /**
     * Predicate applied per scenario by checkProjectHasOneOrMoreScenariosWithMatchingTags;
     * returning true keeps the enclosing project visible.
     */
    public interface ScenarioFilter {
		boolean stays(Scenario scenario);
    
	}

}
