package com.thoughtworks.twist.core.assist;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.ListItem;

/**
 * Collects what content assist proposes at a place in a scenario; the scenario calls it back for
 * each proposal it finds.
 */
public interface ContentAssistAction {

	/**
	 * A known step, with the fixture that implements it, for the step being typed at the column of
	 * its line; the workflow line is the title that would name the step's fixture.
	 */
	void addToListProposalsWithAutoImport(ListItem newListItem, String newWorkflowLine, int workflowTitleLineNumber, int columnNumber,
			ListItem currentListItem, Fixture newListItemFixture);

	/**
	 * The place is on a comment, where a workflow or a table can be started.
	 */
	void contentAssistOnComments();

	/**
	 * A fixture for the workflow title being typed, whose fixture starts at the actual offset.
	 */
	void addFixture(Fixture fixture, Fixture currentFixture, int actualOffsetOfStartOfFixture);

	/**
	 * A value used elsewhere for the parameter that starts at the visual offset.
	 */
	void addParameterCompletionProposal(int parameterStartOffset, Parameter parameter, Parameter scenarioParameter);

	/**
	 * How the proposals highlight what was typed.
	 */
	void setWordRangeFinderStrategy(WordRangeFinderStrategy strategy);
}
