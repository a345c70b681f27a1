package com.thoughtworks.twist.core.utils;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.ListItem;

import java.util.List;

/**
 * Rewrites the whole lines of a scenario that a selection of the file touches, disabling or
 * enabling each step among them through the strategy; other lines stay as they are.
 */
public class CommentListItemTransformation implements StringTransformation {
	private final Scenario scenario;
	private final int actualOffset;
	private final int length;
	private final ListItemCommentStrategy strategy;

	public CommentListItemTransformation(Scenario scenario, int actualOffset, int length, ListItemCommentStrategy strategy) {
		this.scenario = scenario;
		this.actualOffset = actualOffset;
		this.length = length;
		this.strategy = strategy;
	}

	/**
	 * The input is the text of those lines; the result is read from the scenario's lines.
	 */
	public String transform(String input) {
		// The lines come from the scenario, not from input. So the result always covers whole
		// lines, even when the selection starts or ends partway through a line.
		List<Line> lines = scenario.linesInRange(actualOffset, length).getLines();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < lines.size(); i++) {
			Line line = lines.get(i);
			// The scenario's own delimiter goes between lines only, never after the last one.
			text.append(i == 0 ? "" : scenario.lineDelimiter());
			text.append(line instanceof ListItem ? strategy.markupFor((ListItem) line) : line.markupText());
		}
		return text.toString();
	}
}
