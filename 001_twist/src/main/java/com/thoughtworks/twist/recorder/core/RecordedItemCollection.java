package com.thoughtworks.twist.recorder.core;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.line.ListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The items recorded for one step, in order, and the script they make.
 */
public class RecordedItemCollection implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<RecordedItem> events = new ArrayList<RecordedItem>();

	/**
	 * Starts as NONE, so a collection never told of a step keeps its lines as recorded.
	 */
	private ScriptLineModificationStrategy scriptLineModificationStrategy = ScriptLineModificationStrategy.NONE;

	/**
	 * Not sent along with the items: a driver's collections have no step.
	 */
	private transient ListItem listItem;

	/**
	 * Starts the recording of a step afresh: earlier items are dropped.
	 */
	public void recordingStarted(ScriptLineModificationStrategy scriptLineModificationStrategy, ListItem listItem, int lineNumber) {
		this.scriptLineModificationStrategy = scriptLineModificationStrategy;
		this.listItem = listItem;
		events.clear();
	}

	public void record(RecordedItem toRecord) {
		events.add(toRecord);
	}

	/**
	 * Takes the given collection's items in place of these: a driver sends the whole recording so
	 * far each time it grows.
	 */
	public void record(RecordedItemCollection toRecord) {
		// Without this guard, a collection given itself would clear the very list that addAll then
		// reads from, and lose its items.
		if (toRecord != this) {
			events.clear();
			events.addAll(toRecord.events);
		}
	}

	/**
	 * The recorded items themselves, not a copy.
	 */
	public List<RecordedItem> getEvents() {
		return events;
	}

	/**
	 * The body of the step's method: one call on the driver field a recorded item.
	 */
	public String generateScript(String driverFieldName, Language language) {
		// No fixture constants are passed. After deserialization listItem is null, so no literal
		// becomes a parameter reference.
		return new DefaultMultilineScriptGenerationStrategy().toScript(driverFieldName, language, events, Collections.<String, String> emptyMap(),
				scriptLineModificationStrategy, listItem);
	}
}
