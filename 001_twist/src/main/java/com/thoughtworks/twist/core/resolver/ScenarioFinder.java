package com.thoughtworks.twist.core.resolver;

import com.thoughtworks.twist.core.ScenarioSource;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.ListItem;

import java.util.ArrayList;

/**
 * Finds where a step is used in the scenarios of the sources (T is the kind of source).
 */
public class ScenarioFinder<T> {
	private final Language language;
	private final ScenarioSource<T>[] sources;

	public ScenarioFinder(Language language, ScenarioSource<T>[] sources) {
		this.language = language;
		this.sources = sources;
	}

	/**
	 * Every step, disabled ones included, that binds to the same method as the step: the same
	 * words and number of parameters. Concepts are not steps.
	 */
	public java.util.List<ListItemReference<T>> findReferences(ListItem listItem) {
		// Steps match by signature, computed by the same language for both sides, not by their
		// text, so different parameter values still match.
		String signature = listItem.toMethodSignature(language);
		java.util.List<ListItemReference<T>> references = new ArrayList<ListItemReference<T>>();
		for (ScenarioSource<T> source : sources) {
			for (List list : source.scenario().collect(List.class)) {
				for (ListItem item : list.listItems()) {
					// Extracted items (concepts) are skipped; references come in the order of the
					// sources, then the lists, then the items.
					if (!(item instanceof ExtractedListItem) && item.toMethodSignature(language).equals(signature)) {
						references.add(new ListItemReference<T>(source, list, item));
					}
				}
			}
		}
		return references;
	}
}
