/*
 * Builds the SWT panel that previews where an extracted concept will be propagated, with a
 * read-only concept name, two side-by-side trees of occurrences and Add/Remove buttons between
 * them. Both trees read their rows straight from the ConceptSelectionModel, the left from
 * unPropagatableOccurrences and the right from canBePropagatedOccurrences. Moving rows changes the
 * model first and then calls reset, which recomputes the model and rebuilds both trees, labels and
 * colors. renderPage must run before reset or layout, because those use widgets that renderPage
 * creates. The left tree refuses to select occurrences listed by cannotBePropagatedOccurrences and
 * draws them in the disabled colors.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.analyzer.BlockInScenario;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.eclipse.core.TwistColorRegistry;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;
import com.thoughtworks.twist.eclipse.ui.views.execution.LabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ConceptPropagationPreview {

	/**
	 * A tab followed by a bullet character, put in front of each line of the note.
	 */
	private static final String TABBED_BULLET = "\t\u2022";
	private static final String LBL_CONCEPT_NAME = "Concept name: ";

	/**
	 * Parent of the concept name panel and the sash; created first in renderPage and used by
	 * layout().
	 */
	private Composite outerComposite;

	private final ConceptSelectionModel model;
	private Text conceptNametext;
	private Label toPropagateLabel;
	private Label notToPropagateLabel;
	private final Composite parent;
	private TreeViewer notToPropagateViewer;
	private TreeViewer toPropagateViewer;
	private Button addBtn;
	private Button removeBtn;
	/**
	 * The disabled colors come from the color registry in the constructor; the default colors are
	 * read from the right tree once it exists.
	 */
	private Color disabledItemBgColor;
	private Color disabledItemFgColor;
	private Color defaultBgColor;
	private Color defaultFgColor;

	/**
	 * Only stores its arguments and loads colors; no widget is built until renderPage.
	 */
	public ConceptPropagationPreview(Composite parent, ConceptSelectionModel model) {
		this.parent = parent;
		this.model = model;
		initializeColors();
	}

	private void initializeColors() {
		
		TwistColorRegistry twistColorRegistry = new TwistColorRegistry();
		disabledItemBgColor = twistColorRegistry.getColor("BACKGROUND_COLOR_FOR_DIABLED_OCCURRENCE");
		disabledItemFgColor = twistColorRegistry.getColor("FOREGROUND_COLOR_FOR_DIABLED_OCCURRENCE");		
		
	}

	public void renderPage() {
		// The outer composite must exist first, because the two-argument createComposite used by
		// the name panel attaches to it.
		createOuterComposite(parent);
		createConceptNamePanel();
		createPropagationLists();
		// The note goes on parent rather than on outerComposite, so it sits below the whole
		// preview.
		createNote(parent);
		parent.pack();
	}
	
	private void createPropagationLists() {

		// The sash's three children are created in order (left tree, buttons, right tree), and
		// setWeights below needs exactly that many entries.
		SashForm sashForm = new SashForm(outerComposite, SWT.HORIZONTAL | SWT.MULTI);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		renderNotToPropagateView(sashForm);
		renderMoveButtons(sashForm);
		renderToPropagateView(sashForm);
		// Must run after the right tree exists and before disableUnPropagatables, which uses these
		// colors to reset rows that are not disabled.
		initializeDefaultColors();
		// The shares are 18:4:17 out of 39, so a 390-pixel sash splits into roughly 180, 40 and
		// 170 pixels.
		sashForm.setWeights(new int[] { 18, 4, 17 });
		disableUnPropagatables();
		
	}
	
	private void initializeDefaultColors() {
		defaultBgColor = toPropagateViewer.getTree().getBackground();
		defaultFgColor = toPropagateViewer.getTree().getForeground();
	}

	private void renderToPropagateView(SashForm parent) {	
		Composite viewComposite = createComposite(parent, SWT.NONE);
		toPropagateLabel = createLabel(viewComposite);
		// The count is taken here once; later changes are shown by updateOccurenceLabels from
		// reset.
		updateToPropagateLabel(model.canBePropagatedOccurrences().size());
		toPropagateViewer = createPropagationListViewer(viewComposite, true);
		// Selecting in the right tree clears the left selection, enables Remove and disables Add.
		toPropagateViewer.getTree().addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				if (toPropagateViewer.getTree().getSelection().length > 0) {
					toggleActionButtons(false);
				}
			}
		});
		// Every right-hand row can be removed, so Select All here selects all items without
		// filtering.
		createSelectAllButton(viewComposite, new Listener() {

			public void handleEvent(Event event) {
				toPropagateViewer.getTree().selectAll();
				if (toPropagateViewer.getTree().getSelection().length > 0) {
					toggleActionButtons(false);
				}
			}
		});
	}

	private void renderMoveButtons(Composite parent) {
		Composite innerComposite = createComposite(parent, SWT.NONE);		
		
		// Both buttons start disabled; only the selection handlers of the trees enable them.
		addBtn = new Button(innerComposite, SWT.PUSH);
		addBtn.setToolTipText("Add");
		addBtn.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true));
		addBtn.setImage(PluginRegistry.getImage("EC_MOVE_RIGHT_ICON"));
		addBtn.setEnabled(false);
		addBtn.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				// The left tree's selected blocks go to the model, and reset then rebuilds both
				// trees from the model's new lists.
				ISelection selection = notToPropagateViewer.getSelection();
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection selectedItem = (IStructuredSelection) selection;
					@SuppressWarnings("unchecked")
					List<BlockInScenario> blocks = selectedItem.toList();
					model.addToSelectedList(blocks);	
					// Passing the model's own name keeps the concept name unchanged while forcing
					// a recompute and redraw.
					reset(model.getConceptName());
					// Nothing is selected in the rebuilt left tree, so Add stays off until the
					// user selects again.
					addBtn.setEnabled(false);
				}
			}

			// A default selection, such as pressing Enter on the button, acts like a click.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		removeBtn = new Button(innerComposite, SWT.PUSH);
		removeBtn.setToolTipText("Remove");
		removeBtn.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		removeBtn.setImage(PluginRegistry.getImage("EC_MOVE_LEFT_ICON"));
		removeBtn.setEnabled(false);
		removeBtn.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				// Mirrors Add: the right tree's selected blocks go back to the model's left list,
				// then both trees are rebuilt.
				ISelection selection = toPropagateViewer.getSelection();
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection selectedItem = (IStructuredSelection) selection;					
					@SuppressWarnings("unchecked")
					List<BlockInScenario> listScns = selectedItem.toList();
					model.removeFromSelectedList(listScns);
					reset(model.getConceptName());
					removeBtn.setEnabled(false);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		
	}

	private void renderNotToPropagateView(SashForm parent) {
		Composite viewComposite = createComposite(parent, SWT.NONE);
		notToPropagateLabel = createLabel(viewComposite);
		updateNotToPropagateLabel(model.unPropagatableOccurrences().size());
		notToPropagateViewer = createPropagationListViewer(viewComposite, false);
		// A click on a blocked occurrence is cancelled and that item is taken out of the
		// selection; if any allowed rows remain selected, Add is enabled and the right tree's
		// selection is cleared.
		notToPropagateViewer.getTree().addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				// Events with no item are ignored.
				if (event.item == null) {
					return;
				}
				if (event.item.getData() instanceof BlockInScenario) {
					BlockInScenario selected = (BlockInScenario) event.item.getData();
					Tree tree = notToPropagateViewer.getTree();
					if (model.cannotBePropagatedOccurrences().contains(selected)) {
						event.doit = false;
						redrawTreeSelection(selected, tree);
					}
					if(tree.getSelection().length > 0) {
						toggleActionButtons(true);
					}
				}
			}

			// Drops the given block from the current tree selection.
			private void redrawTreeSelection(BlockInScenario selected, Tree tree) {
				// Redraw is switched off while the selection is replaced, and the finally block
				// switches it back on even if the update throws.
				try {
					tree.setRedraw(false);
					List<TreeItem> selections = new ArrayList<TreeItem>();
					for (TreeItem item : tree.getSelection()) {
						// Items are matched by equals on their data, so every item whose block
						// equals the refused one is dropped.
						if (!item.getData().equals(selected)) {
							selections.add(item);
						}
					}
					tree.setSelection(selections.toArray(new TreeItem[0]));
				} finally {
					tree.setRedraw(true);
				}
			}
		});
		// Select All on the left picks only the rows not in cannotBePropagatedOccurrences; if none
		// are eligible, the selection and buttons stay as they were.
		createSelectAllButton(viewComposite, new Listener() {

			public void handleEvent(Event event) {
				List<TreeItem> selections = new ArrayList<TreeItem>();
				for (TreeItem item : notToPropagateViewer.getTree().getItems()) {
					if (!model.cannotBePropagatedOccurrences().contains((BlockInScenario) item.getData())) {
						selections.add(item);
					}
				}
				if(!selections.isEmpty()) {
					notToPropagateViewer.getTree().setSelection(selections.toArray(new TreeItem[0]));
					toggleActionButtons(true);
				}
			}
		});
		viewComposite.layout();
	}

	private void createSelectAllButton(Composite viewComposite, Listener listener) {
		Button selectAllButton = new Button(viewComposite, SWT.NONE);
		selectAllButton.setText("Select All");
		selectAllButton.addListener(SWT.Selection, listener);
	}

	/**
	 * Colors every top-level row: blocked rows get the disabled colors, all others get the
	 * defaults again, so a row that stops being blocked after reset loses the disabled look.
	 */
	private void disableUnPropagatables() {
		for(TreeItem item: notToPropagateViewer.getTree().getItems()) {
				if(model.cannotBePropagatedOccurrences().contains((BlockInScenario) item.getData())) {
					item.setBackground(disabledItemBgColor);
					item.setForeground(disabledItemFgColor);
				}else {
					item.setBackground(defaultBgColor);
					item.setForeground(defaultFgColor);
				}			
		}
	}

	/**
	 * The two selections are kept exclusive. With true the right tree is cleared, Add is enabled
	 * and Remove disabled; with false it is the other way round.
	 */
	protected void toggleActionButtons(boolean allowPropagation) {
		if(allowPropagation) {
			toPropagateViewer.setSelection(null);
		}else {
			notToPropagateViewer.setSelection(null);
		}
		addBtn.setEnabled(allowPropagation);
		removeBtn.setEnabled(!allowPropagation);
	}

	private TreeViewer createPropagationListViewer(Composite viewComposite, boolean canPropagate) {
		
		// MULTI allows several rows to be moved at once; VIRTUAL with hash lookup lets the viewer
		// create items on demand and find them by element.
		TreeViewer viewer = new TreeViewer(viewComposite, SWT.VIRTUAL | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);

		viewer.setUseHashlookup(true);
		viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

		// canPropagate picks which model list fills this tree; the input is the model itself,
		// which the content provider never reads, since it goes to the model field.
		viewer.setContentProvider(new ContentProvider(canPropagate));

		viewer.setLabelProvider(new LabelProvider());

		viewer.setInput(model);
		viewer.expandAll();

		// Only a starting size; the FILL_BOTH layout data set above governs the size after layout.
		viewer.getTree().setSize(500, 500);
		return viewer;
	}

	private Composite createComposite(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(1, false));
		return composite;
	}

	private void updateToPropagateLabel(int size) {
		toPropagateLabel.setText(String.format("Occurrences to be propagated: %s", String.valueOf(size)));
	}

	private void updateNotToPropagateLabel(int size) {
		notToPropagateLabel.setText(String.format("Occurrences not to be propagated: %s", String.valueOf(size)));
	}

	private Label createLabel(Composite composite) {
		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		return label;
	}

	private void createConceptNamePanel() {
		// Two columns, one for the label and one for the text, without taking extra vertical
		// space.
		Composite composite = createComposite(false, 2);
		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(LBL_CONCEPT_NAME);
		conceptNametext = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		conceptNametext.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Read-only; the text is always filled from the model's concept name.
		conceptNametext.setEditable(false);
		updateConceptText();
	}

	private void updateConceptText() {
		conceptNametext.setText(model.getConceptName());
	}

	/**
	 * Unlike the other createComposite, this overload always attaches to outerComposite and lets
	 * the caller pick the column count and vertical grab.
	 */
	private Composite createComposite(boolean grabVerticalSpace, int noOfColumns) {
		Composite composite = new Composite(outerComposite, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, grabVerticalSpace));
		composite.setLayout(new GridLayout(noOfColumns, false));
		return composite;
	}

	private void createOuterComposite(Composite parent) {
		outerComposite = new Composite(parent, SWT.NONE);
		outerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		outerComposite.setLayout(new GridLayout(1, false));
	}

	private void createNote(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		label.setText("Note :");
		createBulletedLabel(parent, " On extraction, changes will be made across multiple scenarios and/or concepts.");
		createBulletedLabel(parent, " You can undo the changes by selecting Edit -> Undo.");
		createBulletedLabel(parent, " You can choose multiple occurrences using CTRL/CMD key during selection.");
	}

	private void createBulletedLabel(Composite parent, String message) {
		Label label = new Label(parent, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		label.setText(TABBED_BULLET + message);
	}

	/**
	 * Needs renderPage to have run, since outerComposite is null before that.
	 */
	public void layout() {
		outerComposite.layout();
	}

	/**
	 * Sets the name and recomputes the model, then brings labels, trees and colors in line with
	 * it. Auto-expand is set before the refreshes so the rebuilt trees are expanded, the parents
	 * are laid out again because the label texts change length, and coloring comes last so it
	 * applies to the items the refresh produced.
	 */
	public void reset(String conceptStep) {
		model.setConceptName(conceptStep);
		model.recomputeOccurrences();
		updateConceptText();
		updateOccurenceLabels();
		toPropagateViewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
		notToPropagateViewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
		notToPropagateViewer.refresh(true);
		toPropagateViewer.refresh(true);
		toPropagateViewer.getTree().getParent().layout();
		notToPropagateViewer.getTree().getParent().layout();
		disableUnPropagatables();
	}

	private void updateOccurenceLabels() {
		updateNotToPropagateLabel(model.unPropagatableOccurrences().size());
		updateToPropagateLabel(model.canBePropagatedOccurrences().size());
	}

	/**
	 * Gives a flat list: no element has children or a parent, so each tree shows only top-level
	 * BlockInScenario rows.
	 */
	private final class ContentProvider implements ITreeContentProvider {

		private final boolean canPropagate;

		public ContentProvider(boolean canPropagate) {
			this.canPropagate = canPropagate;
		}

		public void dispose() {

		}

		public Object[] getChildren(final Object parentElement) {
			return null;
		}

		/**
		 * Returns a fresh array from the model's current list on every call, so a refresh always
		 * shows the model's latest state.
		 */
		public Object[] getElements(final Object inputElement) {
			if (canPropagate) {
				return model.canBePropagatedOccurrences().toArray(new BlockInScenario[0]);
			}
			return model.unPropagatableOccurrences().toArray(new BlockInScenario[0]);
		}

		public Object getParent(final Object element) {
			return null;
		}

		public boolean hasChildren(final Object element) {
			return false;
		}

		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		}

	}
	
	/**
	 * Opens the preview in its own shell with a stub model holding fixed occurrences, so the panel
	 * can be looked at without a running editor.
	 */
	public static void main(String[] args) { 
	 
	    Shell shell = new Shell(SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
	    shell.setLayout(new GridLayout(1, false));
	    // Called before any widget is created, since the move buttons load their icons through
	    // PluginRegistry.
	    PluginRegistry.markTest();
	 
	    Scenario scenario = new ScenarioParser().parse("Workflow:\n#step1\n#step2");
	    final Scenario scenario2 = new ScenarioParser().parse("Workflow:\n#step1\n#step2");
	    // The first list in the parsed scenario; every stub occurrence refers to it.
	    final com.thoughtworks.twist.core.elements.List workflow = scenario.collect(com.thoughtworks.twist.core.elements.List.class).get(0);
	    // The stub builds each list lazily on first use and then keeps it, so moves change the
	    // same lists that the trees read on refresh.
	    ConceptSelectionModel propagationModel =  new ConceptSelectionModel()  {

			private boolean select = true;
			ArrayList<BlockInScenario> selectedList = null;
			ArrayList<BlockInScenario> unPropagateList = null;
			// Holds a block built with the same arguments as the first unpropagatable entry
			// (scenario, 1 to 2), so that row is checked against the blocked list.
			public List<BlockInScenario> cannotBePropagatedOccurrences() {
				BlockInScenario[] scenarios = {new BlockInScenario(scenario, workflow, 1, 2)};
				return Arrays.asList(scenarios);
			}

			public void setConceptName(String conceptStep) {				
			}

			public String getConceptName() {				
				return "Test concept name";
			}

			public List<BlockInScenario> canBePropagatedOccurrences() {
				
				if(selectedList == null){
					selectedList = new ArrayList<BlockInScenario>();
					selectedList.add(new BlockInScenario(scenario, workflow, 1, 3));
					selectedList.add(new BlockInScenario(scenario2, workflow, 5, 7));
					selectedList.add(new BlockInScenario(scenario2, workflow, 54, 65));
				}
				return selectedList;
			}

			public void selectAllOccurrences() {				
			}

			public void addOccurenceToSelectedList(BlockInScenario blockInScenario) {				
			}

			public void removeOccurenceFromSelectedList(BlockInScenario blockInScenario) {				
			}

			public boolean isOccurenceSelected(BlockInScenario element) {				
				return select ;
			}

			public List<BlockInScenario> unPropagatableOccurrences() {
				
				if(unPropagateList == null){
					unPropagateList = new ArrayList<BlockInScenario>();
					unPropagateList.add(new BlockInScenario(scenario, workflow, 1, 2));
					unPropagateList.add(new BlockInScenario(scenario, workflow, 4, 5));
				}
				return unPropagateList;
			}

			// Skips blocked blocks; each other block is put at the front of the right list and
			// removed from the left list.
			public void addToSelectedList(List<BlockInScenario> blocks) { 
				List<BlockInScenario> canNotList = cannotBePropagatedOccurrences();
				for(BlockInScenario block : blocks){ 
					if(!canNotList.contains(block)){
						canBePropagatedOccurrences().add(0, block);
						unPropagateList.remove(block);
					}
				}
			}

			// The reverse move: blocks leave the right list and are put back at the front of the
			// left one.
			public void removeFromSelectedList(List<BlockInScenario> blocks) {
				canBePropagatedOccurrences().removeAll(blocks);
				unPropagatableOccurrences().addAll(0,blocks);
			}

			public void recomputeOccurrences() {				
			}
			public List<Parameter> getParametersInExtractedSteps() { return new ArrayList<Parameter>(); }
			public List<String> stepsAsStringList() { return Arrays.asList("step1", "step2"); }
			public List<ListItem> stepsExtracted() { return scenario.collectLines(ListItem.class); }
			public boolean canExtract() { return true; }
			// The list is copied first because addToSelectedList removes from unPropagateList
			// while looping, and looping over that same list would throw a
			// ConcurrentModificationException.
			public void selectAll() { addToSelectedList(new ArrayList<BlockInScenario>(unPropagatableOccurrences())); }
			// Copied for the same reason: removeFromSelectedList changes the right list it would
			// otherwise be looping over.
			public void deselectAll() { removeFromSelectedList(new ArrayList<BlockInScenario>(canBePropagatedOccurrences())); }};
	    
	    ConceptPropagationPreview previewPanel = new ConceptPropagationPreview(shell, propagationModel);
	    previewPanel.renderPage();
	    
	    EclipseUtil.packAndShow(shell);	    
	}
	
}
