/*
 * Builds and manages the collapsible occurrence list under one pattern box: a twistie header
 * reading the occurrence count, whose client is a ScenariosList of the occurrences in the order
 * given by ExtractConceptModel.sortedOccurrences. Expanding or collapsing the header forwards the
 * change to the list, sets the list's composite as the header's client and asks the
 * DuplicationViewer to relayout, since the pattern box changes height.
 */
package com.thoughtworks.twist.eclipse.ui.views.analyzer;

import com.thoughtworks.twist.core.analyzer.BlockInScenario;
import com.thoughtworks.twist.eclipse.ui.refactoring.ExtractConceptModel;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public final class Occurrences implements IExpansionListener {
	private final ExpandableComposite occurencesComposite;
	private final DuplicationViewer viewer;

    private final ScenarioAnalyzerModel model;
    private ScenariosList scenariosList;

    public Occurrences(Composite parent, Set<BlockInScenario> occurences, DuplicationViewer viewer, ScenarioAnalyzerModel model) {
		this.viewer = viewer;
        this.model = model;
        this.occurencesComposite = createExpandableComposite(occurences, parent);
		occurencesComposite.addExpansionListener(this);
        // The list is built at construction, so its composite already exists when it is first set
        // as the header's client.
        scenariosList = new ScenariosList(occurencesComposite, sort(occurences), 2064, new DefaultOccurenceViewer());
	}

	private ExpandableComposite createExpandableComposite(Set<BlockInScenario> occurences, Composite composite) {
		FormToolkit formToolkit = new FormToolkit(composite.getDisplay());
		ExpandableComposite occurencesComposite = formToolkit.createExpandableComposite(composite, ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT);
		// Header text such as "3 occurrences" for a set of three blocks; the count comes from the
		// set, so equal blocks count once.
		occurencesComposite.setText(occurences.size() + " occurrences");
		return occurencesComposite;
	}

	public void expansionStateChanging(ExpansionEvent e) {
	}

	public void expansionStateChanged(ExpansionEvent e) {
		if(occurencesComposite.isExpanded()) handleExpansion(); else handleCollapse();
		// Relayout runs after either branch, because the client's height changes in both.
		refresh();
	}

	private void refresh() {
		viewer.layout();
	}

	private void handleCollapse() {
        scenariosList.collapse();
		renderListComposite();
	}

	private void handleExpansion() {
		scenariosList.expand();
		// Registers a double-click handler on each expansion, wrapping a PatternInScenario
		// together with this list and the viewer.
		scenariosList.addDoubleClickListener(new WrappedPatternInScenario(scenariosList, viewer, new ScenariosList.PatternInScenario()));
		renderListComposite();
	}

    private List<BlockInScenario> sort(Set<BlockInScenario> occurences) {
        return ExtractConceptModel.sortedOccurrences(occurences);
    }

    private void renderListComposite() {
		occurencesComposite.setClient(scenariosList.getComposite());
	}
}
