/*
 * Builds the scenario editor's toolbar as a five-column grid. The cells are, in order, two insert
 * buttons, a separator, three text formatting buttons, another separator, and a fifth cell for the
 * execution controls. Each image button gets a MouseTracker that recolours it on hover and press
 * and runs its action on mouse down. The execution cell is added by executionAction and rebuilt on
 * every scenario change. The constructor must therefore finish before scenarioChanged or
 * executionAction is called.
 */
package com.thoughtworks.twist.eclipse.ui.widgets;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.table.wizards.insertnew.InsertNewTableAction;
import com.thoughtworks.twist.eclipse.core.widgets.ImageButton;
import com.thoughtworks.twist.eclipse.core.widgets.TwistWidget;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioChangedListener;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.eclipse.ui.editor.actions.BoldAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.ExecuteScenarioAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.ExecutionAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.H1Action;
import com.thoughtworks.twist.eclipse.ui.editor.actions.ItalicAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.insert.InsertListAction;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class EditorToolbarWidget extends TwistWidget implements ScenarioChangedListener {
	private final ScenarioEditor editor;
	/**
	 * Taken from the current display, so the widget must be built on the UI thread, since
	 * Display.getCurrent returns null on other threads. Every MouseTracker shares it for the hover
	 * and released states.
	 */
	private Color focusColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
	/**
	 * Holds the execution controls. It is null until executionAction first runs and is replaced on
	 * each scenario change.
	 */
	private Composite executionComposite;

	public EditorToolbarWidget(Composite parent, int style, ScenarioEditor editor) {
		super(parent, style);
		this.editor = editor;
		setBackgroundImage(image("toolbar_background")); //$NON-NLS-1$
		// Five columns match the five cells added in order: insert group, separator, formatting
		// group, separator, then the execution cell added later by executionAction.
		GridLayout layout = new GridLayout(5, false);
		layout.horizontalSpacing = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		initializeActions();
	}

	private Image image(String imageId) {
		return TwistPlugin.getDefault().getTwistImageRegistry().get(imageId);
	}

	/**
	 * Call order decides column placement in the five-column grid, so reordering these calls moves
	 * the groups on screen.
	 */
	private void initializeActions() {
		elementCreationActions();
		separator();
		commentEditActions();
		separator();
	}
	
	/**
	 * Each call adds a new execution cell without removing the old one. scenarioChanged disposes
	 * the previous cell first, so repeated direct calls keep adding cells to the grid.
	 */
	public void executionAction(Scenario scenario) {
		createEditorToolbar();
		// The execution action is derived from the scenario, while the ExecuteScenarioAction is
		// bound to the editor. Both are handed to the derived action, which builds its button
		// inside executionComposite.
		final ExecutionAction executionAction = ExecuteScenarioAction.deriveExecuteAction(scenario);
		final ExecuteScenarioAction executeAction = new ExecuteScenarioAction(editor);
		executionAction.createToolBarButton(executionComposite,executeAction,this);
	}
	

	/**
	 * The cell fills and grabs the remaining toolbar space. Its first column is an empty filler
	 * that also grabs space, taking up slack ahead of whatever the execution action adds.
	 */
	private void createEditorToolbar() {
		executionComposite = new Composite(this, SWT.NONE);
		executionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		executionComposite.setLayout(new GridLayout(5, false));
		
		Composite filler = new Composite(executionComposite, SWT.NONE);
		filler.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		filler.setLayout(new GridLayout(1, false));
	}

	private void commentEditActions() {
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));
		composite.setLayout(new GridLayout(3, false));
		toolbarButton("Bold", "toolbar_bold", composite, new BoldAction(editor)); //$NON-NLS-1$ //$NON-NLS-2$
		toolbarButton("Italic", "toolbar_italic", composite, new ItalicAction(editor)); //$NON-NLS-1$ //$NON-NLS-2$
		toolbarButton("Header", "toolbar_h1", composite, new H1Action(editor)); //$NON-NLS-1$ //$NON-NLS-2$

	}

	private void elementCreationActions() {
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));
		composite.setLayout(new GridLayout(2, false));
		toolbarButton("Workflow", "toolbar_workflow", composite, new InsertListAction(editor)); //$NON-NLS-1$ //$NON-NLS-2$
			toolbarButton("Rules Table", "toolbar_table", composite, new InsertNewTableAction(editor)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Draws the separator image in its own grid cell, whereas addSeparator spaces with blank text.
	 */
	private void separator() {
		Label canvas = new Label(this, SWT.NONE);
		GridData layoutData = new GridData(SWT.CENTER, SWT.CENTER, false, true);
		canvas.setImage(image("toolbar_separator")); //$NON-NLS-1$
		canvas.setLayoutData(layoutData);
	}
	
	/**
	 * All buttons share one foreground colour and font from the registries, and the returned
	 * button is already wired, so callers only need to place it. A null action gives a button that
	 * changes colour but does nothing when pressed.
	 */
	public ImageButton toolbarButton(String text, String iconId, Composite parent, Action action){
		ImageButton button = new ImageButton(parent, SWT.NONE, image(iconId));
		button.setForeground(PluginRegistry.getColor("FOREGROUND_COLOR_FOR_TOOLBAR_IMAGEBUTTON")); //$NON-NLS-1$
		button.setText(text);
		button.setFont(TwistCorePlugin.getDefault().getFontRegistry().get("ArialNormal12")); //$NON-NLS-1$
		MouseTracker mouseTracker = new MouseTracker(action, button);
		button.addMouseListener(mouseTracker);
		button.addMouseTrackListener(mouseTracker);
		return button;
	}
	
	@Override
	public void dispose() {
		// focusColor is released before the widget and its children are disposed.
		focusColor.dispose();
		super.dispose();
	}
	
	/**
	 * Disposing first keeps the grid at five cells. currentScenario is not used; only the Scenario
	 * decides which execution action is shown.
	 */
	public void scenarioChanged(Scenario scenario, String currentScenario) {
		if (executionComposite != null)
			executionComposite.dispose();
		executionAction(scenario);
	}
	
	/**
	 * One instance per button serves as both click and hover listener. Enter and release show
	 * focusColor, press shows black, and exit clears the background.
	 */
	private final class MouseTracker extends MouseAdapter implements MouseTrackListener {
		
		private final Action action;
		private final Composite composite;

		private MouseTracker(Action action, Composite button) {
			this.action = action;
			this.composite = button;
		}

		public void mouseUp(MouseEvent e) {
			composite.setBackground(focusColor );
		}

		public void mouseDown(MouseEvent e) {
			composite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			// The action runs on press, not on release, so it fires even if the pointer leaves
			// before the button comes up.
			if (action != null)
				action.run();
		}

		public void mouseEnter(MouseEvent e) {
			composite.setBackground(focusColor );
		}

		public void mouseExit(MouseEvent e) {
			// Null restores the widget's default background rather than a fixed colour.
			composite.setBackground(null);
		}

		public void mouseHover(MouseEvent e) {
		}
	}

	public ScenarioEditor getEditor() {
		return editor;
	}
	
	/**
	 * Two spaces of text act as horizontal padding in the given composite.
	 */
	public void addSeparator(Composite composite) {
		Label canvas = new Label(composite, SWT.NONE);
		canvas.setText("  ");
	}

}
