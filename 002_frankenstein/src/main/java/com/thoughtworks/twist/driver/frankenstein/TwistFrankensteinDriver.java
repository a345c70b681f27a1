/*
 * Drives an application under test and records the user's actions as script lines. The
 * constructors load the main class, start it through a TwistFrankensteinIntegration and register
 * this driver for its record events. On each event it copies the integration's event list if that
 * list has grown, then sends every listener the full list as script lines. beginRecording resets
 * the copy and turns recording on, and endRecording stops the integration.
 */
package com.thoughtworks.twist.driver.frankenstein;

import com.thoughtworks.frankenstein.application.RecordEventListener;
import com.thoughtworks.frankenstein.drivers.DefaultFrankensteinDriver;
import com.thoughtworks.frankenstein.events.FrankensteinEvent;
import com.thoughtworks.frankenstein.events.JavaScriptStrategy;
import com.thoughtworks.twist.recorder.RecordingListener;
import com.thoughtworks.twist.recorder.core.ITwistRecorder;
import com.thoughtworks.twist.recorder.core.RecordedItem;
import com.thoughtworks.twist.recorder.core.RecordedItemCollection;
import com.thoughtworks.twist.recorder.core.RecordedScript;
import com.thoughtworks.twist.recorder.core.ScriptLineModificationStrategy;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

public class TwistFrankensteinDriver extends DefaultFrankensteinDriver implements RecordEventListener, ITwistRecorder {

    private List<FrankensteinEvent> recordedEvents = new ArrayList<FrankensteinEvent>();
    private List<RecordingListener> listeners = new ArrayList<RecordingListener>();

    public TwistFrankensteinDriver(String applicationClass, String[] args) throws Exception {
        // The class is looked up through the current thread's context class loader, so it must be
        // visible there; a missing class throws ClassNotFoundException.
        this(Thread.currentThread().getContextClassLoader().loadClass(applicationClass), args);
    }
    
    public TwistFrankensteinDriver(String applicationClass) throws Exception {
        this(applicationClass, new String[0]);
    }

    public TwistFrankensteinDriver(String applicationClass, String arguments) throws Exception {
        // Splits on runs of whitespace: "-a  1 -b" gives three arguments and an empty string gives
        // none, but leading whitespace yields an empty first argument.
        this(applicationClass, arguments.length() == 0 ? new String[0] : arguments.split("\\s+"));
    }

	public TwistFrankensteinDriver(Class<?> application, String[] args) {
        super(new TwistFrankensteinIntegration(application), args);
        // Launches the application with the same arguments before this driver registers for record
        // events.
        frankensteinIntegration.start(args);
        frankensteinIntegration.addRecordEventListener(this);
    }

    @SuppressWarnings("unchecked")
    public void recorded(ChangeEvent ce) {

        int newSize = frankensteinIntegration.recordedEvents().size();
        int existingSize = recordedEvents.size();

        // Only growth triggers a notification. If the list shrinks or keeps its size, listeners
        // hear nothing. After 3 events, a fourth gives newSize 4 > 3, and all 4 are sent again.
        if (newSize > existingSize) {
            // A copy, so the next size check compares against this snapshot rather than the live
            // list.
            recordedEvents = new ArrayList<FrankensteinEvent>(frankensteinIntegration.recordedEvents());
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (RecordingListener listener : listeners) {
            // Each listener gets its own collection, built from the whole snapshot rather than
            // just the new events.
            listener.record(toRecordedEvents(recordedEvents));
        }
    }

    private RecordedItemCollection toRecordedEvents(List<FrankensteinEvent> frankensteinEvents) {
        RecordedItemCollection toRecord = new RecordedItemCollection();
        for (FrankensteinEvent fe : frankensteinEvents) {
            toRecord.record(recordedEvent(fe));
        }
        return toRecord;
    }

    private RecordedItem recordedEvent(FrankensteinEvent fe) {
        // Each event becomes one script line rendered by JavaScriptStrategy.
        return new RecordedScript(fe.scriptLine(new JavaScriptStrategy()));
    }

    /**
     * Each step is recorded afresh, so the growth of the integration's list counts from none.
     */
    public void beginRecording() {
        recordedEvents = new ArrayList<FrankensteinEvent>();
        frankensteinIntegration.record();
    }

    public void addRecordCommandListener(RecordingListener listener) {
        listeners.add(listener);
    }

	public void removeRecordCommandListener(RecordingListener listener) {
		listeners.remove(listener);
	}

	public void endRecording() {
		// Stops the whole integration, which also closes its frame, not just the recorder.
		frankensteinIntegration.stop();
	}
    
    public ScriptLineModificationStrategy getScriptModificationStrategy() {
        // Recorded lines are not rewritten.
        return ScriptLineModificationStrategy.NONE;
    }

	public void quit() {
		// Ends the whole JVM with status 0, including the caller and the application under test.
		System.exit(0);
	}
}
