/*
 * Shows a flat list of BlockInScenario occurrences in a tree viewer supplied by an
 * IOccurenceViewerStrategy. Double-clicking a row through PatternInScenario opens that block's
 * scenario file and highlights its lines. The constructor only creates the viewer; expand() later
 * attaches content and label providers, sets the input from the occurrence list and packs the
 * tree. collapse() disposes the tree and asks the strategy for a fresh, empty viewer in the same
 * parent, so expand() must run again to repopulate it. refresh() and runIfNotDisposed defer work
 * to the display thread and skip it once the tree is disposed.
 */
package com.thoughtworks.twist.eclipse.ui.views.analyzer;

import com.thoughtworks.twist.core.analyzer.BlockInScenario;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.IOccurenceViewerStrategy;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ScenariosList {

    /**
     * Turned into a new array on each expand(), so later changes to the list appear only on the
     * next expand.
     */
    private List<BlockInScenario> listOfOccurences;

    /**
     * Reassigned by collapse(); every accessor works on whichever viewer is current at the time of
     * the call.
     */
    private TreeViewer viewer;
    private final IOccurenceViewerStrategy occurenceViewerStrategy;

    public ScenariosList(final Composite parent, final List<BlockInScenario> listOfOccurences,
        final int style, final IOccurenceViewerStrategy occurenceViewerStrategy) {
        this.listOfOccurences = listOfOccurences;
        this.occurenceViewerStrategy = occurenceViewerStrategy;
        // Only the empty viewer exists after construction; rows appear once expand() is called.
        this.createViewer(parent, style);
    }

    public void expand() {
        createSceanarioBlockList();
    }

    private void createSceanarioBlockList() {
        setContents(viewer);
        packViewer(viewer);
    }

    /**
     * Stores the viewer in the field as well as returning it, and the rest of the class reads the
     * field.
     */
    private TreeViewer createViewer(final Composite parent, final int style) {
        viewer = occurenceViewerStrategy.getTreeViewer(parent);
        return viewer;
    }

    public void addDoubleClickListener(final IDoubleClickListener listener) {
        viewer.addDoubleClickListener(listener);
    }

    private void setContents(final TreeViewer viewer) {
        viewer.setContentProvider(new ContentProvider());
        viewer.setLabelProvider(new LabelProvider());
        // The input is an array because ContentProvider.getElements casts it straight back to
        // Object[]; any other input type would fail there.
        viewer.setInput(listOfOccurences.toArray(new BlockInScenario[0]));
    }

    private void packViewer(final TreeViewer viewer) {
        // Packing sizes the tree to its rows, so it has to follow setContents.
        viewer.getTree().pack();
    }

    /**
     * Every row gets the block's toString text and the same scenario icon.
     */
    private final class LabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(final Object element) {
            return ((BlockInScenario) element).toString();
        }

        @Override
        public Image getImage(final Object element) {
            return PluginRegistry.getImage("scenario_icon");
        }
    }

    /**
     * getElements returns the input array itself as the top-level rows, and hasChildren is always
     * false, so no row ever expands.
     */
    private final class ContentProvider implements ITreeContentProvider {
        public void inputChanged(
            final Viewer sourceViewer,
            final Object oldInput,
            final Object newInput) {
        }

        public void dispose() {
        }

        public Object[] getElements(final Object inputElement) {
            return (Object[]) inputElement;
        }

        public Object[] getChildren(final Object parentElement) {
            return null;
        }

        public Object getParent(final Object element) {
            return null;
        }

        public boolean hasChildren(final Object element) {
            return false;
        }
    }

    /**
     * Only the SWT tree is disposed; the null check covers a strategy that supplied no viewer.
     */
    private void dispose() {
        if (viewer != null)
            viewer.getTree().dispose();
    }

    public void collapse() {
        // The parent is read before disposing because a disposed SWT widget can no longer be
        // queried.
        final Composite parent = viewer.getTree().getParent();
        dispose();
        // The replacement viewer stays empty until expand() is called again.
        this.createViewer(parent, 2064);
    }

    public Control getComposite() {
        return viewer.getTree();
    }

    /**
     * Reads only the first selected element, so with several rows selected only the first block is
     * opened.
     */
    final static class PatternInScenario implements IDoubleClickListener {
        public void doubleClick(final DoubleClickEvent event) {
            // The cast requires the event to come from a tree viewer.
            final BlockInScenario data = getSelectedScenario((TreeSelection) event.getSelection());
            highlightPattern(data);
        }

        private void highlightPattern(final BlockInScenario data) {
            EclipseUtil.openFileWithAssociatedEditor(data.scenarioPath(), true);
            // Passes one more than the block's line count; for example, startLine 10 and lineCount
            // 3 call the highlighter with 10 and 4.
            EclipseUtil.highlightLinesInActiveEditor(data.startLine(), data.lineCount() + 1);
        }

        private BlockInScenario getSelectedScenario(final TreeSelection iSelection) {
            return (BlockInScenario) iSelection.getFirstElement();
        }
    }

    /**
     * The tree may already be disposed, for example after collapse(), and deselecting a disposed
     * tree would throw.
     */
    public void clearHighlight() {
        if (!viewer.getTree().isDisposed())
            viewer.getTree().deselectAll();
    }

    /**
     * Both steps run later on the display thread; refresh(true) also updates the labels of
     * existing rows.
     */
    public void refresh() {
        runIfNotDisposed(new Runnable() {
            public void run() {
                viewer.expandAll();
                viewer.refresh(true);
            }
        });
    }

    /**
     * Disposal is checked twice: before queuing, so nothing is scheduled for a dead tree, and
     * again when the runnable runs, because the tree can be disposed in between. The inner check
     * reads the viewer field at run time, so after a collapse it tests the new viewer.
     */
    public void runIfNotDisposed(final Runnable runnable) {
        if (!isViewerDisposed()) {
            viewer.getControl().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    if (!isViewerDisposed())
                        runnable.run();
                }
            });
        }
    }

    private boolean isViewerDisposed() {
        return viewer.getTree().isDisposed();
    }
}
