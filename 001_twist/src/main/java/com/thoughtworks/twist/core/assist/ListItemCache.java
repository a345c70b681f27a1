package com.thoughtworks.twist.core.assist;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.ScenarioStep;
import com.thoughtworks.twist.core.Scenarios;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The implemented steps of a project's scenarios by fixture, kept per project between builds so
 * that the fixture explorer need not resolve every step again. The builder rebuilds a project's
 * cache; an assist session makes its project's cache the current one.
 */
public class ListItemCache {
	private static final Map<String, ListItemCache> CACHES = new HashMap<String, ListItemCache>();
	/**
	 * The project name getCurrent uses until setCurrent is first called.
	 */
	private static String current = "";

	private Map<Fixture, List<ScenarioStep>> steps = new HashMap<Fixture, List<ScenarioStep>>();

	/**
	 * The project's cache, empty until it is built.
	 */
	public static synchronized ListItemCache forProject(String projectName) {
		// Caches are created on demand and never removed.
		if (!CACHES.containsKey(projectName)) {
			CACHES.put(projectName, new ListItemCache());
		}
		return CACHES.get(projectName);
	}

	public static synchronized void setCurrent(String projectName) {
		current = projectName;
	}

	/**
	 * The cache of the project last made current.
	 */
	public static synchronized ListItemCache getCurrent() {
		return forProject(current);
	}

	/**
	 * Replaces what the cache holds with the implemented steps of the scenarios.
	 */
	public void buildCache(Scenarios scenarios) {
		// Built outside the lock, so a slow build does not hold up readers; they see the previous
		// map until the swap.
		Map<Fixture, List<ScenarioStep>> built = scenarios.implementedSteps();
		synchronized (this) {
			steps = built;
		}
	}

	/**
	 * The steps the fixture implements, each once; a new list, empty for a fixture that
	 * implements none.
	 */
	public synchronized List<ScenarioStep> getUniqueStepsFor(Fixture fixture) {
		List<ScenarioStep> fixtureSteps = steps.get(fixture);
		// A copy, so callers may change the list without touching the cache.
		return fixtureSteps == null ? new ArrayList<ScenarioStep>() : new ArrayList<ScenarioStep>(fixtureSteps);
	}
}
