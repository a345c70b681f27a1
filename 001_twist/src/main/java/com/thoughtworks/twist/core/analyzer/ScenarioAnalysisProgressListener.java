package com.thoughtworks.twist.core.analyzer;

/**
 * Hears how far an analysis of scenarios has got: the number of scenarios first, then each
 * scenario as it is done.
 */
public interface ScenarioAnalysisProgressListener {

	/**
	 * The count given here is the number of scenarios that done will report; ScenarioAnalyzer then
	 * calls done with 1 up to this count.
	 */
	void begin(int numberOfScenarios);

	/**
	 * The number counts from 1, so the last call passes the count given to begin.
	 */
	void done(int scenarioNumber);
}
