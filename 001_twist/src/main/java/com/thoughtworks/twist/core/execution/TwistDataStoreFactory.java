package com.thoughtworks.twist.core.execution;

/**
 * The factory bean that the project's application contexts name to make their data stores:
 * the suite context once per run, the scenario context once per scenario.
 */
public class TwistDataStoreFactory {

	/**
	 * Each call gives a new, empty store, never a shared one.
	 */
	public TwistSuiteDataStore getSuiteStore() {
		return new TwistSuiteDataStore();
	}

	public TwistScenarioDataStore getScenarioStore() {
		return new TwistScenarioDataStore();
	}
}
