/*
 * Shows the duplicated step patterns found by the analyzer model inside a scrolled composite. Each
 * pattern gets a white bordered box holding the pattern text and an expandable occurrence list,
 * and a button below asks the model for its next page. The model pushes pages through
 * applyPaginatedResults and clearResults. Each page is appended rather than replacing what is
 * shown, so pages accumulate until a clear disposes the pattern boxes. Layout is recomputed on
 * resize and when an occurrence list expands or collapses, and setCurrentList keeps one occurrence
 * list highlighted at a time.
 */
package com.thoughtworks.twist.eclipse.ui.views.analyzer;

import com.thoughtworks.twist.core.analyzer.BlockInScenario;
import com.thoughtworks.twist.core.analyzer.Steps;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class DuplicationViewer implements ScenarioAnalyzerModel.AnalyzerResultsListener {

	private static final String HELP = "You can view occurrences of a pattern and extract the pattern into a concept";

	/**
	 * Pattern boxes made by createOuterComposite; clearView disposes each of them.
	 */
	private List<Composite> composites = new ArrayList<Composite>();

	private Composite patternComposite;

    private final ScenarioAnalyzerModel model;

	/**
	 * Guards layout against nested calls made while a layout is already in progress, such as one
	 * triggered from a resize or expansion callback during rendering.
	 */
	private boolean rendering = false;

	private Button button;

    private Composite scrollableParent;

    /**
     * The occurrence list last passed to setCurrentList; its highlight is cleared when a different
     * list becomes current.
     */
    private ScenariosList currentScenarioList;

	public DuplicationViewer(Composite parent, ScenarioAnalyzerModel model) {
        this.model = model;
		scrollableParent = EclipseUtil.createScrolledComposite(parent); 
		// Relayout whenever the scrolled composite's parent is resized, so parentSize can stretch
		// the content to the new width.
		scrollableParent.getParent().addControlListener(new ResizeHandler());
		// The pattern composite is created before the button, so it comes first among the scrolled
		// composite's children.
		createPatternComposite();
		createMoreButton(scrollableParent);
	}

	private void createPatternComposite() {
		patternComposite = new Composite(scrollableParent, SWT.NONE);
		patternComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		patternComposite.setLayout(new GridLayout(1, false));
	}

	private void createMoreButton(Composite parent) {
		button = new Button(parent, SWT.PUSH | SWT.CENTER);
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		// The ampersand makes x the mnemonic; the page length is read once here, so a later
		// setPageLength does not change the label.
		button.setText("Show ne&xt " + model.getPageLength() + " patterns");
		button.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
                // nextPage sends the following page to registered result listeners; the button is
                // then hidden if the model has no page left.
                model.nextPage();
                setButtonState(button);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
        setButtonState(button);
	}

    /**
     * Hides rather than disables the button when no further page exists; enabled state is handled
     * separately by enableMoreButton and disableMoreButton.
     */
    private void setButtonState(Button button) {
        if(!model.hasNextPage()) {
            button.setVisible(false);
        } else {
            button.setVisible(true);
        }
    }

    /**
     * Builds one pattern box: a white label with the steps' text and tooltip, followed by the
     * Occurrences widget that creates the collapsible list of where the steps occur.
     */
    private void addPattern(Steps steps, Set<BlockInScenario> occurrences) {
		Composite composite = createOuterComposite();
		Label label = createLabel(composite, Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		label.setText(steps.toString());
		label.setToolTipText(HELP);
		new Occurrences(composite, occurrences, this, model);
	}

	void layout() {
		if(!rendering) {
			rendering = true;
			renderLayout();
			rendering = false;
		}
	}

	/**
	 * Lays out the patterns first, then the scrolled content, then resizes the content so
	 * scrolling reflects its new extent.
	 */
	private void renderLayout() {
		patternComposite.layout();
		scrollableParent.layout();
        scrollableParent.setSize(parentSize());
	}

	/**
	 * Keeps the packed size when it is wider than the parent, else stretches to the parent width
	 * at packed height; e.g. packed 300x900 in a 500-wide parent gives 500x900, while packed
	 * 700x900 stays 700x900.
	 */
	private Point parentSize() {
		Point packedSize = scrollableParent.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        int scrollableCompositeWidth = scrollableParent.getParent().getSize().x;
        return packedSize.x>scrollableCompositeWidth? packedSize : new Point(scrollableCompositeWidth, packedSize.y);
	}

	private Label createLabel(Composite composite, Color bgColor) {
		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		label.setBackground(bgColor);
		return label;
	}

	private Composite createOuterComposite() {
		Composite composite = new Composite(patternComposite, 2049);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		composite.setLayout(new GridLayout(1, false));
		composite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		composites.add(composite);
		return composite;
	}

	/**
	 * Appends a box per Steps after the existing ones; a fresh view needs clearResults first,
	 * which the model sends before each first page.
	 */
	public void setInput(List<Steps> duplicateSteps) {
		for( Steps steps : duplicateSteps ) addPattern(steps, steps.scenarioBlocks());
        setButtonState(button);
		layout();
	}

	private final class ResizeHandler implements ControlListener {
		public void controlResized(ControlEvent e) {
			layout();
		}

		public void controlMoved(ControlEvent e) {
		}
	}

	private void clearView() {
        for (Control composite : composites) {
            composite.dispose();
		}
	}

    public void applyPaginatedResults(List<Steps> result) {
        setInput(result);
    }

    /**
     * Disposes the pattern boxes and lays out at once through renderLayout, which bypasses the
     * rendering guard.
     */
    public void clearResults() {
        clearView();
        renderLayout();
    }

    public void disableMoreButton() {
        button.setEnabled(false);
    }

    public void enableMoreButton() {
        button.setEnabled(true);
    }

    /**
     * Records the current occurrence list, first clearing the previous list's highlight unless the
     * same list is passed again.
     */
    public void setCurrentList(ScenariosList scenariosList) {
        clearOldSelection(scenariosList);
        this.currentScenarioList = scenariosList;
    }

    private void clearOldSelection(ScenariosList scenariosList) {
        if(currentScenarioList!=null && currentScenarioList!=scenariosList) currentScenarioList.clearHighlight();
    }
}
