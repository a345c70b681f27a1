/*
 * Stand-in for org.eclipse.ui.views.navigator.ResourceNavigator, which the 4.x platform removed: a
 * view part showing the workspace's resources in a tree, built through the hooks that the
 * Scenarios, Concepts and Smart Folders views override. Written from the calls of those views.
 */
package org.eclipse.ui.views.navigator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;

public class ResourceNavigator extends ViewPart {

	private TreeViewer viewer;

	/**
	 * Creates the tree on the workspace root, gives it the context menu that contributions extend
	 * under this view's id, and makes it the site's selection provider.
	 */
	@Override
	public void createPartControl(Composite parent) {
		viewer = createViewer(parent);
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		MenuManager menu = new MenuManager("#PopupMenu");
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menu, viewer);
		getSite().setSelectionProvider(viewer);
	}

	protected TreeViewer createViewer(Composite parent) {
		TreeViewer viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setUseHashlookup(true);
		initContentProvider(viewer);
		initLabelProvider(viewer);
		initFilters(viewer);
		initListeners(viewer);
		return viewer;
	}

	protected void initContentProvider(TreeViewer viewer) {
		viewer.setContentProvider(new WorkbenchContentProvider());
	}

	protected void initLabelProvider(TreeViewer viewer) {
		viewer.setLabelProvider(new DecoratingLabelProvider(new WorkbenchLabelProvider(),
				PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
	}

	/** Hides resources whose names start with a dot, as the navigator's default filter did. */
	protected void initFilters(TreeViewer viewer) {
		viewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return !(element instanceof IResource) || !((IResource) element).getName().startsWith(".");
			}
		});
	}

	/** A double click opens a file in its editor, or expands or collapses a folder. */
	protected void initListeners(TreeViewer viewer) {
		viewer.addDoubleClickListener(event -> {
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (element instanceof IFile) {
				try {
					IDE.openEditor(getSite().getPage(), (IFile) element);
				} catch (PartInitException e) {
					throw new IllegalStateException(e);
				}
			} else if (element != null) {
				viewer.setExpandedState(element, !viewer.getExpandedState(element));
			}
		});
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	public TreeViewer getTreeViewer() {
		return viewer;
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
