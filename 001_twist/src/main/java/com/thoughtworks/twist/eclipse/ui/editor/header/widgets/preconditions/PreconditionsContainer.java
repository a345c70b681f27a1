/*
 * Shows the preconditions of a scenario as a row of editable widgets in the editor header and
 * keeps that row in step with the model. initialize attaches one change listener to the
 * IHavePreconditions source and refreshes. render builds a PreconditionWidget for each
 * precondition. After that, additions, updates and removals come in through the listener, so the
 * whole row is not rebuilt each time. The container also passes widget clicks on to an editor
 * click listener, marks problems by their column position, and forwards parameter selection and
 * highlighting to its widgets. The source given to initialize last keeps the listener until
 * another initialize call, or until the composite is disposed.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions;

import com.thoughtworks.twist.core.IHavePreconditions;
import com.thoughtworks.twist.core.Problem;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.elements.PreconditionChangeListener;
import com.thoughtworks.twist.core.elements.PreconditionElement;
import com.thoughtworks.twist.core.fragments.Fragment;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.eclipse.core.TwistFontRegistry;
import com.thoughtworks.twist.eclipse.core.TwistImageRegistry;
import com.thoughtworks.twist.eclipse.core.widgets.BulkChangeListener;
import com.thoughtworks.twist.eclipse.ui.datatable.DataTableViewListener;
import com.thoughtworks.twist.eclipse.ui.datatable.InsertNewDataTableAction;
import com.thoughtworks.twist.eclipse.ui.datatable.ParameterTableModel;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioChangedListener;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.AbstractEditorWidgetContainer;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.ActionFactory;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.Widget;
import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class PreconditionsContainer extends AbstractEditorWidgetContainer implements BulkChangeListener, ScenarioChangedListener, WidgetListener, DataTableViewListener {

	/**
	 * Null until initialize first runs, which is why removeOldListener checks for null before it
	 * detaches.
	 */
	private IHavePreconditions iHavePreconditions;

	/**
	 * A single instance for the container's whole life, so the object that initialize adds is the
	 * same one that removeOldListener later removes.
	 */
	final ScenarioPreconditionChangeListener listener = new ScenarioPreconditionChangeListener();

	private final ActionFactory<Precondition> factory;

	private final IContentAssistProcessor processor;

	/**
	 * render fills this list in preconditions() order, and markPrecondition uses a problem's
	 * column as an index into it.
	 */
	private List<PreconditionWidget> preconditionWidgets = new ArrayList<PreconditionWidget>();
	/**
	 * Set only when the source is a Scenario; for other sources the previous value stays.
	 * createNewElement passes it to each new Precondition.
	 */
	private ParameterLookup lookup;

	/**
	 * Set by addMouseListener and cleared by createDataTable; while it is null, mouseClickedAt
	 * ignores clicks.
	 */
	private InsertNewDataTableAction.EditorClickListener editorInteractionListener;

	public PreconditionsContainer(Composite parent, ActionFactory<Precondition> factory, IContentAssistProcessor processor) {
		// Starts with IHavePreconditions.NONE and no registries; scenarioChanged later supplies
		// the real scenario.
		this(parent, IHavePreconditions.NONE, factory, processor, null, null);
	}

	private PreconditionsContainer(Composite parent, IHavePreconditions iHavePreconditions, ActionFactory<Precondition> factory, IContentAssistProcessor processor, TwistImageRegistry imageRegistry, TwistFontRegistry fontRegistry) {
		super(fontRegistry, imageRegistry);
		this.factory = factory;
		this.processor = processor;
		// Control creation comes before initialize, because initialize ends in refresh and widgets
		// are built onto composite.
		createPartControl(parent);
		initialize(iHavePreconditions);
	}

	PreconditionsContainer(Composite parent, IHavePreconditions iHavePreconditions, IContentAssistProcessor processor, TwistImageRegistry imageRegistry, TwistFontRegistry fontRegistry) {
		// Unlike the public constructor, takes explicit registries and uses ActionFactory.NULL
		// instead of a caller's factory.
		this(parent, iHavePreconditions, ActionFactory.NULL, processor, imageRegistry, fontRegistry);
	}

	@Override
	protected void cleanupListeners() {
		// Detaches the model listener when the composite is disposed, so the source stops calling
		// back into widgets that no longer exist.
		composite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				removeOldListener();
			}
		});
	}

	public void initialize(IHavePreconditions iHavePreconditions) {
		// Detaches from the previous source first, so after a switch of scenario the old one no
		// longer notifies this container.
		removeOldListener();
		this.iHavePreconditions = iHavePreconditions;
		this.iHavePreconditions.addPreconditionChangeListener(listener);
		if (iHavePreconditions instanceof Scenario) {
			lookup = ((Scenario) iHavePreconditions).getLookup();
		}
		refresh();
	}

	private void removeOldListener() {
		if (this.iHavePreconditions != null) {
			this.iHavePreconditions.removePreconditionChangeListener(listener);
		}
	}

	@Override
	public void render() {
		preconditionWidgets.clear();
		// Creates one widget per precondition, in source order, each registered through
		// addToPreconditionWidgets.
		for (Precondition precondition : iHavePreconditions.preconditions()) {
			createPreconditionWidget(precondition);
		}
		layout();
	}

	void addPrecondition(Precondition precondition) {
		iHavePreconditions.addPrecondition(precondition);
	}

	protected void createNewElement() {
		// Only adds to the model; the widget itself is created when the listener's
		// addedPrecondition callback fires.
		addPrecondition(new Precondition("New Item", lookup));
	}

	private final class ScenarioPreconditionChangeListener implements PreconditionChangeListener {
		public void addedPrecondition(Precondition precondition, int oldMarkupLength) {
			// The newly created widget takes focus so the user can edit it at once.
			createPreconditionWidget(precondition).setFocus();
			layout();
		}

		public void updatedPrecondition(Precondition from, Precondition to, int oldMarkupLength) {
			// Only the first widget matching the old precondition is updated.
			for (PreconditionWidget widget : preconditionWidgets) {
				if (widget.isFor(from)) {
					widget.updatePrecondition(to);
					break;
				}
			}
			layout();
		}

		public void removedPrecondition(Precondition toRemove, int oldMarkupLength) {
			removeWidget(toRemove);
		}

		public void allPreconditionsChanged(PreconditionElement oldpreconditionElement) {
			// asyncExec runs the refresh later on the display's UI thread, not inside the
			// notification call.
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					refresh();
				}
			});
		}
	}

	@Override
	protected void addStyling() {
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
	}

	private PreconditionWidget createPreconditionWidget(Precondition precondition) {
		PreconditionWidget preconditionWidget = new PreconditionWidget(this.iHavePreconditions, precondition, factory, dropdownImage(), fontRegistry);
		preconditionWidget.initializeUI(composite, processor);
		preconditionWidget.addMouseListener(this);
		addToPreconditionWidgets(preconditionWidget);
		return preconditionWidget;
	}

	private void addToPreconditionWidgets(PreconditionWidget preconditionWidget) {
		preconditionWidgets.add(preconditionWidget);
		preconditionWidget.addMouseListener(this);
		// Drops disposed widgets from the list, so loops and column indexing skip them.
		preconditionWidget.addDisposeListener(new Widget.WidgetDisposedListener() {
			public <T extends Fragment> void widgetDisposed(Widget<T> widget) {
				preconditionWidgets.remove(widget);
			}
		});
	}

	private Image dropdownImage() {
		return this.imageRegistry.get("context_dropdown_icon");
	}

	@Override
	protected Image getAddImageIcon() {
		return this.imageRegistry.get("add_precondition_icon");
	}

	@Override
	protected Color getForegroundLabelTextColor() {
		return new Color(Display.getDefault(), 0, 0, 0);
	}

	@Override
	protected String getTitleText() {
		return "Context:";
	}

	public void documentChanged() {
	}

	public void markersChanged(List<Problem> errors) {
		// Styles are reset first so that problem marks from an earlier call are cleared even when
		// no marking follows.
		refreshWidgetStyles();
		if (!iHavePreconditions.shouldMarkProblems()) {
			return;
		}
		for (Problem problem : errors) {
			// Only problems on the precondition element's start line count; the column is then
			// taken as the index of the precondition, e.g. column 2 with three widgets marks the
			// third one.
			if (problem.getLine() == iHavePreconditions.preconditionElementStartLineNumber()) {
				markPrecondition(problem);
			}
		}
	}

	private void refreshWidgetStyles() {
		for (PreconditionWidget widget : preconditionWidgets) {
			widget.refreshStyle();
		}
	}

	private void markPrecondition(Problem problem) {
		int preconditionPosition = problem.getColumn();
		// A column at or beyond the widget count (e.g. 3 with three widgets) is ignored.
		if (preconditionWidgets.size() > preconditionPosition) {
			preconditionWidgets.get(preconditionPosition).markAsProblem();
		}
	}

	public void scenarioChanged(Scenario scenario, String scenarioName) {
		// initialize rebinds the listener and rebuilds the widgets; the scenario's problems are
		// then applied to the new widgets.
		initialize(scenario);
		markersChanged(scenario.problems());
		lookup = scenario.getLookup();
	}

	public void addMouseListener(InsertNewDataTableAction.EditorClickListener listener) {
		// Keeps only one editor listener, replacing any earlier one, and registers this container
		// again on every widget.
		this.editorInteractionListener = listener;
		for (PreconditionWidget widget : preconditionWidgets) {
			widget.addMouseListener(this);
		}
	}

	public void mouseClickedAt(ClickedParameter clickedParameter) {
		if (editorInteractionListener != null) {
			editorInteractionListener.mouseDown(clickedParameter);
		}
	}

	public void createDataTable(ParameterTableModel model) {
		// Widgets stop reporting clicks and the editor listener is dropped, so later
		// mouseClickedAt calls do nothing.
		for (PreconditionWidget widget : preconditionWidgets) {
			widget.removeMouseListeners();
		}
		editorInteractionListener = null;
	}

	public void handleError(String message) {
	}

	public void parameterSelected(List<ClickedParameter> parameters) {
		for (PreconditionWidget widget : preconditionWidgets) {
			widget.parameterClicked(parameters);
		}
	}

	public void parameterTableViewHidden() {

	}

	public void highlightPrecondition(Precondition precondition, Color color) {
		for (PreconditionWidget widget : preconditionWidgets) {
			// Highlights only the first widget that matches.
			if (widget.isFor(precondition)) {
				widget.highlight(color);
				break;
			}
		}
	}

	public void clearAllHighlighting() {
		for (PreconditionWidget widget : preconditionWidgets) {
			widget.unHighlight();
		}
	}
}
