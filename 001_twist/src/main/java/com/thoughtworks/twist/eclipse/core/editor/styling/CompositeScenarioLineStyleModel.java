/*
 * Merges the style ranges from every registered ScenarioStyleModel for one line into a single new
 * list. Providers that return no ranges add nothing.
 */
package com.thoughtworks.twist.eclipse.core.editor.styling;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.custom.StyleRange;

public class CompositeScenarioLineStyleModel {

	/**
	 * Adding a provider that is already registered leaves a single entry, because ListenerList
	 * drops duplicates.
	 */
	private ListenerList lineStyleModels = new ListenerList();

	public void addPresentationProvider(ScenarioStyleModel provider) {
		lineStyleModels.add(provider);
	}

	public void removePresentationProvider(ScenarioStyleModel provider) {
		lineStyleModels.remove(provider);
	}

	public List<StyleRange> lineGetStyle(int lineOffset, int currentLineNumber) {
		List<StyleRange> ranges = new ArrayList<StyleRange>();
		// getListeners returns a snapshot array. Providers added or removed during this loop do
		// not affect the current pass.
		for (Object provider : lineStyleModels.getListeners()) {
			List<StyleRange> lineStyle = ((ScenarioStyleModel)provider).lineStyle(lineOffset, currentLineNumber);
			if (!lineStyle.isEmpty()) {
				ranges.addAll(lineStyle);
			}
		}
		return ranges;
	}

	/**
	 * After clearing, lineGetStyle returns an empty list until providers are added again.
	 */
	public void dispose() {
		lineStyleModels.clear();
	}

}
