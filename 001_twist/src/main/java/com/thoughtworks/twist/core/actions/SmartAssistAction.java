package com.thoughtworks.twist.core.actions;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.ISmartAssistDictionary;
import com.thoughtworks.twist.core.assist.ContentAssistAction;
import com.thoughtworks.twist.core.assist.SingleWordRangeFinderStrategy;
import com.thoughtworks.twist.core.assist.WordRangeFinderStrategy;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The content assist action of smart assist: passes every proposal to the action it wraps, whose
 * proposals then also highlight the dictionary's words for each typed word. Without a dictionary
 * it highlights the typed words only.
 */
public class SmartAssistAction implements ContentAssistAction {
	private final ContentAssistAction action;
	private final ISmartAssistDictionary dictionary;

	public SmartAssistAction(ContentAssistAction action, ISmartAssistDictionary dictionary) {
		this.action = action;
		this.dictionary = dictionary;
		// Replaces the wrapped action's strategy. A later setWordRangeFinderStrategy call
		// overrides it and drops the synonyms.
		action.setWordRangeFinderStrategy(new SynonymRangeFinderStrategy());
	}

	public void addToListProposalsWithAutoImport(ListItem newListItem, String newWorkflowLine, int workflowTitleLineNumber, int columnNumber,
			ListItem currentListItem, Fixture newListItemFixture) {
		action.addToListProposalsWithAutoImport(newListItem, newWorkflowLine, workflowTitleLineNumber, columnNumber, currentListItem,
				newListItemFixture);
	}

	public void contentAssistOnComments() {
		action.contentAssistOnComments();
	}

	public void addFixture(Fixture fixture, Fixture currentFixture, int actualOffsetOfStartOfFixture) {
		action.addFixture(fixture, currentFixture, actualOffsetOfStartOfFixture);
	}

	public void addParameterCompletionProposal(int parameterStartOffset, Parameter parameter, Parameter scenarioParameter) {
		action.addParameterCompletionProposal(parameterStartOffset, parameter, scenarioParameter);
	}

	/**
	 * Replaces the synonym strategy set in the constructor.
	 */
	public void setWordRangeFinderStrategy(WordRangeFinderStrategy strategy) {
		action.setWordRangeFinderStrategy(strategy);
	}

	/**
	 * The words that mean the same, by which smart assist also matches steps; null for none.
	 */
	public ISmartAssistDictionary getDictionary() {
		return dictionary;
	}

	/**
	 * Each typed word and the dictionary's words for it.
	 */
	private class SynonymRangeFinderStrategy extends SingleWordRangeFinderStrategy {
		@Override
		protected List<String> textsToFind(String typed) {
			List<String> texts = new ArrayList<String>();
			// Each typed word comes before its synonyms. Duplicates are kept, so a synonym shared
			// by two typed words is searched twice.
			for (String word : super.textsToFind(typed)) {
				texts.add(word);
				// A null dictionary leaves only the typed words, as SingleWordRangeFinderStrategy
				// finds them.
				if (dictionary != null) {
					texts.addAll(dictionary.synonymsOf(word));
				}
			}
			return texts;
		}
	}
}
