package com.thoughtworks.twist.messaging.event;

import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.recorder.RecordingListener;
import com.thoughtworks.twist.recorder.core.RecordedItem;
import com.thoughtworks.twist.recorder.core.RecordedItemCollection;
import com.thoughtworks.twist.recorder.core.ScriptLineModificationStrategy;

import java.io.Serializable;

/**
 * One RecordingListener call as a recording runner sends it to the editor service: the method's
 * name and its arguments. The step of recordingStarted travels as its markup and the scenario's
 * parameter lookup, and is a step again where it arrives.
 */
public class RecordingEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	/**
	 * Every argument travels with the event. Their order is the listener method's parameter order.
	 */
	private final Serializable[] args;

	/**
	 * With no arguments, as in new RecordingEvent("recordingCompleted"), args is an empty array.
	 */
	public RecordingEvent(String name, Serializable... args) {
		this.name = name;
		this.args = args;
	}

	/**
	 * Makes the call on the listener.
	 */
	public void deliverTo(RecordingListener listener) {
		if (name.equals("recordingStarted")) {
			// The order is strategy, markup, lookup, line. The line arrives boxed, and a null one
			// throws NullPointerException on unboxing.
			listener.recordingStarted((ScriptLineModificationStrategy) args[0], new SimpleListItem((String) args[1], (ParameterLookup) args[2]),
					(Integer) args[3]);
		} else if (name.equals("record") && args[0] instanceof RecordedItem) {
			listener.record((RecordedItem) args[0]);
		} else if (name.equals("record")) {
			listener.record((RecordedItemCollection) args[0]);
		} else if (name.equals("recordingCompleted")) {
			listener.recordingCompleted();
		} else if (name.equals("abortRecording")) {
			listener.abortRecording();
		} else if (name.equals("errorInRecording")) {
			listener.errorInRecording((ErrorInfo) args[0]);
		} else {
			// The editor service catches this per listener and logs it.
			throw new IllegalArgumentException("Unknown recording event " + name);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
