/*
 * Builds at most one hyperlink at the offset where a link is requested in a scenario viewer. The
 * scenario is walked at that offset with a private LineAction collector, which records the class
 * or method reference found there. Concept lines record nothing. When a reference is found, it is
 * wrapped in a ScenarioHyperlink bound to the detector's runtime language.
 */
package com.thoughtworks.twist.eclipse.ui.editor;

import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.LineAction;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.eclipse.core.ElementResolverProvider;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

public class ScenarioHyperlinkDetector implements IHyperlinkDetector {

    private ElementResolverProvider editor;
	private final RuntimeLanguage runtime;

    public ScenarioHyperlinkDetector(ElementResolverProvider scenarioEditor, RuntimeLanguage runtime) {
    	this.editor = scenarioEditor;
		this.runtime = runtime;
    }

    /**
     * The viewer is cast to ScenarioSourceViewer, so this detector only works when installed on
     * that viewer type. Only the region's start offset is used to locate the element.
     */
    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
    	List<IHyperlink> links = new ArrayList<IHyperlink>();
		ScenarioSourceViewer scenarioSourceViewer = (ScenarioSourceViewer)textViewer;
		CanBeAHyperLink canBeAHyperLink = new CanBeAHyperLink();
    	scenarioSourceViewer.getScenario().navigateTo(canBeAHyperLink, runtime, region.getOffset());
		if (canBeAHyperLink.element != null) {
			IHyperlink hyperlink = createHyperlink(region, canBeAHyperLink.element, runtime);
        	links.add(hyperlink);
    	}
		// Returns null rather than an empty array when nothing was found, meaning "no link here"
		// to the caller.
		return links.size() == 0 ? null : links.toArray(new IHyperlink[links.size()]);
    }

	private IHyperlink createHyperlink(IRegion region, Reference reference, RuntimeLanguage runtime) {
		return new ScenarioHyperlink(region, reference, runtime);
	}

	/**
	 * Collector filled by navigateTo. If both callbacks fire, the later one wins because each
	 * overwrites the same field.
	 */
	private static final class CanBeAHyperLink implements LineAction {

		Reference element;

		public void forClass(Reference element) {
			this.element = element;
		}

		public void forMethod(MethodReference element) {
			this.element = element;
		}

		/**
		 * Concepts are left unlinked, so the field stays null and no hyperlink is created.
		 */
		public void forConcept(ExtractedListItem extractedListItem) {

		}
	}

	
}
