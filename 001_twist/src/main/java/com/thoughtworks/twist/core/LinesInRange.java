package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.line.Line;

import java.util.List;

/**
 * The lines of a scenario that a selected range touches, in document order.
 */
public class LinesInRange {
	private final List<Line> lines;

	public LinesInRange(List<Line> lines) {
		// Held as given; Scenario passes a copy of its lines.
		this.lines = lines;
	}

	public List<Line> getLines() {
		return lines;
	}
}
