package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.elements.Table;

import java.util.List;

/**
 * Told of the business-rules tables of a scenario, in document order, each with the visual offset
 * where it starts (the lists are index-aligned).
 */
public interface TableModelListener {

	/**
	 * Both lists have the same length; empty lists mean the scenario has no tables.
	 */
	void tableChanged(List<Integer> offsets, List<Table> tables);

	/**
	 * Builds every table again from the tables last given to tableChanged.
	 */
	void reIntializeTables();
}
