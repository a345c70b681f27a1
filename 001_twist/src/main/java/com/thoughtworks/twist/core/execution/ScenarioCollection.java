package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.Scenario;

import java.io.Serializable;
import java.util.List;

/**
 * The scenarios of a run, in order. It holds files, not parsed scenarios, so that it can be sent
 * to the process that runs them; each call of scenarios() reads the files again. A table-driven
 * scenario is in it once for each data table row, with that row selected.
 */
public interface ScenarioCollection extends Serializable {

	/**
	 * Parses on every call, so two calls can differ when the files change; callers that need one
	 * snapshot keep the list.
	 */
	List<Scenario> scenarios();
}
