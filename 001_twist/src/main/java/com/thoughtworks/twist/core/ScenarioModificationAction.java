package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.elements.Comment;
import com.thoughtworks.twist.core.elements.MetadataElement;

/**
 * A change of a whole scenario: marking it manual writes the metadata line "Type: Manual" after
 * its heading, marking it automated takes that line away. The change is made to the scenario and
 * written through its document modifier.
 */
public interface ScenarioModificationAction {

	void run(Scenario scenario);

	ScenarioModificationAction MARK_AS_MANUAL = new ScenarioModificationAction() {
		public void run(Scenario scenario) {
			if (scenario.isManual()) {
				return;
			}
			// The metadata line goes right after a heading, or at the very top when the first line
			// is not a heading.
			boolean heading = scenario.lines().get(0) instanceof Comment.CommentLine && ((Comment.CommentLine) scenario.lines().get(0)).isHeading();
			String line = MetadataElement.markupFor(MetadataElement.TYPE, MetadataElement.MANUAL);
			// A scenario of only its heading has no following line to insert before, so the line
			// is appended with the delimiter first.
			if (heading && scenario.lines().size() == 1) {
				apply(scenario, scenario.markupTextLength(), 0, scenario.lineDelimiter() + line);
			} else {
				apply(scenario, scenario.actualOffsetAtActualLine(heading ? 1 : 0), 0, line + scenario.lineDelimiter());
			}
		}
	};

	ScenarioModificationAction MARK_AS_AUTOMATED = new ScenarioModificationAction() {
		public void run(Scenario scenario) {
			if (!scenario.isManual()) {
				return;
			}
			int line = scenario.findMetadataElement(MetadataElement.TYPE).lineOf(MetadataElement.TYPE);
			int start = scenario.actualOffsetAtActualLine(line);
			int length = scenario.lines().get(line).markupLength();
			if (line < scenario.lines().size() - 1) {
				apply(scenario, start, length + scenario.lineDelimiter().length(), "");
			} else if (line > 0) {
				apply(scenario, start - scenario.lineDelimiter().length(), length + scenario.lineDelimiter().length(), "");
			} else {
				apply(scenario, start, length, "");
			}
		}
	};

	ScenarioModificationAction TOGGLE = new ScenarioModificationAction() {
		public void run(Scenario scenario) {
			(scenario.isManual() ? MARK_AS_AUTOMATED : MARK_AS_MANUAL).run(scenario);
		}
	};

	/**
	 * Makes the same change to the scenario and to its document.
	 */
	private static void apply(Scenario scenario, int actualOffset, int length, String text) {
		scenario.modify(actualOffset, length, text);
	}
}
