/*
 * Shows Twist projects and their concept files in a navigator-style tree and republishes the
 * tree's selection to the workbench in a translated form. The view listens to its own viewer and
 * registers itself as the site's selection provider. selectionChanged turns each raw tree
 * selection into the one that setSelection stores and forwards to its listeners. A workspace
 * resource listener is added in createViewer and removed in dispose, and it refreshes the affected
 * project asynchronously on the UI thread.
 */
package com.thoughtworks.twist.eclipse.ui.views;

import com.thoughtworks.twist.core.utils.ListenerList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.navigator.ResourceNavigator;

public class ConceptView extends ResourceNavigator implements IResourceChangeListener, ISelectionProvider, ISelectionChangedListener {

    /**
     * The colour is created once, when the class loads, with Display.getCurrent(), which returns
     * null off the UI thread, so the class must first be loaded on that thread.
     */
    private static final Color SELECTION_HIGHLIGHT_COLOR = new Color(Display.getCurrent(), 235, 238, 219);
    public static final String VIEW_ID = ConceptView.class.getName();
    /**
     * Holds the last value given to setSelection and stays null until the tree first reports a
     * selection.
     */
    private ISelection selection;
    private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<ISelectionChangedListener>();

    @Override
    public void createPartControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // The same GridData is set on both the composite and the sash form, so both fill the
        // available space and keep a 250-pixel minimum width.
        GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
        layoutData.minimumWidth = 250;
        layoutData.widthHint = 250;
        composite.setLayoutData(layoutData);
        composite.setLayout(new GridLayout(1, false));
        SashForm sashForm = new SashForm(composite, SWT.VERTICAL);
        sashForm.setLayoutData(layoutData);
        super.createPartControl(sashForm);
        // The viewer exists only after super.createPartControl. Registering this view as the
        // site's selection provider makes other parts receive the translated selection instead of
        // the raw tree selection.
        getViewer().addSelectionChangedListener(this);
        getSite().setSelectionProvider(this);
    }

    protected TreeViewer createViewer(Composite parent) {
        TreeViewer viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        viewer.setUseHashlookup(true);
        // The listener is added once for every viewer created and removed when the view is disposed.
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
                // HOT is cleared for every row so that hover highlighting is never drawn, and only
                // selected rows are painted further.
                event.detail &= ~SWT.HOT;
                if ((event.detail & SWT.SELECTED) == 0) return;
                int clientWidth = tree.getClientArea().width;
                GC gc = event.gc;
                Color oldBackground = gc.getBackground();
                gc.setBackground(SELECTION_HIGHLIGHT_COLOR);
                // The fill starts at x = 0 and spans the full client width, so a selected row is
                // highlighted across the whole tree and not just behind its text.
                gc.fillRectangle(0, event.y, clientWidth, event.height);
                gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                gc.setBackground(oldBackground);
                // Clearing SELECTED keeps the native selection background from being drawn over
                // the custom fill. The old background is restored first, so later painting with
                // this GC is unaffected.
                event.detail &= ~SWT.SELECTED;
            }
        });
    }

    @Override
    protected void initFilters(TreeViewer viewer) {
        super.initFilters(viewer);
    }

    protected void initContentProvider(TreeViewer viewer) {
        viewer.setContentProvider(new ConceptResourceContentProvider());
    }

    protected void initLabelProvider(TreeViewer viewer) {
        viewer.setLabelProvider(new DecoratingLabelProvider(new ResourceLabelProvider(), new PackageExplorerProblemsDecorator()));
    }

    public void setFocus() {
    }

    @Override
    public void dispose() {
        // Unregistering here matches the registration in createViewer; without it the workspace
        // would keep this view as a listener after disposal.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        super.dispose();
    }


    public void resourceChanged(IResourceChangeEvent event) {
        // Events without a delta are ignored, and when getProject finds no project the exception
        // is swallowed and no refresh happens.
        if (event.getDelta() != null) {
            try {
                refreshView(getProject(event.getDelta()));
            } catch (ProjectNotFoundException e) {
            }
        }
    }


    private void refreshView(final IProject project) {
        // Resource events can arrive off the UI thread, so the refresh is posted to the display.
        // asyncExec returns without waiting, and the disposed check covers a view closed in the
        // meantime.
        getViewer().getControl().getDisplay().asyncExec(new Runnable() {
            public void run() {
                if (!getViewer().getControl().isDisposed()) {
                    // The project is fully expanded before refresh(project, true) re-reads its
                    // children and updates existing labels.
                    getViewer().expandToLevel(project, TreeViewer.ALL_LEVELS);
                    getViewer().refresh(project, true);
                }
            }
        });
    }


    /**
     * Descends the delta along the first affected child at each level until it meets a project.
     * For example, a workspace delta with children for P1 and P2 returns P1 only, and a branch
     * ending without a project throws.
     */
    private IProject getProject(IResourceDelta delta) throws ProjectNotFoundException {
        IResource resource = delta.getResource();
        if (isProjectChange(resource)) return (IProject) resource;
        IResourceDelta affectedChildren[] = delta.getAffectedChildren();
        if (affectedChildren.length != 0) {
            return getProject(affectedChildren[0]);
        } else {
            throw new ProjectNotFoundException();
        }
    }

    private boolean isProjectChange(IResource resource) {
        return resource != null && (resource.getType() == IResource.PROJECT);
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.addListener(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.removeListener(listener);
    }

    public ISelection getSelection() {
        return selection;
    }

    public void setSelection(ISelection selection) {
        this.selection = selection;
        for (ISelectionChangedListener listener : listeners) {
            listener.selectionChanged(new SelectionChangedEvent(this, selection));
        }
    }

    /**
     * Translates the tree selection. One project becomes a SingleProjectSelection of its visible
     * children, and one other resource passes through as a single-element selection. Resources
     * from several projects become empty, and anything else, including an empty selection, is
     * forwarded unchanged.
     */
    public void selectionChanged(SelectionChangedEvent event) {
        ISelection select = event.getSelection();
        IStructuredSelection structuredSelection = (IStructuredSelection) select;
        Object[] selection = structuredSelection.toArray();
        // The project test must come first, because an IProject is also an IResource and would
        // otherwise be treated as a single file.
        if (isSingleProjectSelected(selection)) {
            IProject project = (IProject) selection[0];
            setSelection(new SingleProjectSelection(project));
        } else if (isSingleScenarioSelected(selection)) {
            setSelection(new StructuredSelection(selection[0]));
        } else if (isMulipleProjectSeleced(selection)) {
            setSelection(StructuredSelection.EMPTY);
        } else {
            setSelection(select);
        }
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
        System.arraycopy(array, 0, resources, 0, array.length);
        return hasMultipleProjects(resources);
    }

    /**
     * Counts distinct project names. For example, a.cpt in P1 and b.cpt in P2 give two names and
     * true, while two files in P1 give false.
     */
    private boolean hasMultipleProjects(IResource[] items) {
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
     * The selection stores no elements. Each call reads the tree again and returns the children
     * currently shown under the project's top-level item, so the result can differ between calls.
     */
    public class SingleProjectSelection implements IStructuredSelection {
        private final IProject project;

        public SingleProjectSelection(IProject project) {
            this.project = project;
        }

        private Object[] getVisibleScenarios(final IProject project) {
            final ArrayList<Object> result = new ArrayList<Object>();
            // syncExec runs the read on the display thread and blocks until it finishes, so
            // callers on other threads get a filled result.
            getTreeViewer().getTree().getDisplay().syncExec(new Runnable() {
                public void run() {
                    TreeItem[] projects = getTreeViewer().getTree().getItems();
                    for (int i = 0; i < projects.length; i++) {
                        // Only top-level items are searched, and children with null data are
                        // skipped; if the project is not a top-level item, the selection is empty.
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
                }
            });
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
            return getVisibleScenarios(this.project);
        }

        public List toList() {
            return Arrays.asList(toArray());
        }

        public boolean isEmpty() {
            return toList().isEmpty();
        }

    }

    @SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter) {
        if (IContextProvider.class.equals(adapter)) {
            return new IContextProvider() {
                public IContext getContext(Object target) {
                    return HelpSystem.getContext("com.thoughtworks.twist.help.view_scenarios");
                }

                public int getContextChangeMask() {
                    // A mask of 0, which is IContextProvider.NONE, means the help context is not
                    // looked up again as the selection changes.
                    return 0;
                }

                public String getSearchExpression(Object target) {
                    return null;
                }
            };
        }
        return super.getAdapter(adapter);
    }

    /**
     * This non-static inner class is used only to signal that getProject found no project in a
     * delta.
     */
    public class ProjectNotFoundException extends Exception {
    }
}
