/*
 * Stand-in for the Frankenstein library's PlaybackFrankensteinIntegration, which no registry
 * serves: starts a Swing application's main class with its arguments, finds its main window, and
 * records what the user does in it (buttons pressed, text entered) for its listeners.
 */
package com.thoughtworks.frankenstein.application;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.text.JTextComponent;

import com.thoughtworks.frankenstein.events.FrankensteinEvent;

public class PlaybackFrankensteinIntegration {

	private final Class<?> mainClass;
	private final List<FrankensteinEvent> events = Collections.synchronizedList(new ArrayList<FrankensteinEvent>());
	private final List<RecordEventListener> listeners = new ArrayList<RecordEventListener>();
	protected final Recorder recorder = new Recorder();
	/** Closes every window the application opened. */
	protected final Context context = () -> {
		for (Window window : Window.getWindows())
			window.dispose();
	};
	protected Frame frame;

	public PlaybackFrankensteinIntegration(Class<?> mainClass) {
		this.mainClass = mainClass;
	}

	/** Runs the application's main method and waits until its first frame is showing. */
	public void start(String[] args) {
		try {
			mainClass.getMethod("main", String[].class).invoke(null, (Object) args);
			for (int i = 0; i < 200 && frame == null; i++) {
				SwingUtilities.invokeAndWait(() -> {
					for (Frame candidate : Frame.getFrames())
						if (frame == null && candidate.isShowing())
							frame = candidate;
				});
				if (frame == null)
					Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not start " + mainClass.getName(), e);
		}
	}

	public void stop() {
		recorder.stop();
	}

	public void record() {
		recorder.start();
	}

	public void addRecordEventListener(RecordEventListener listener) {
		listeners.add(listener);
	}

	public List<FrankensteinEvent> recordedEvents() {
		return new ArrayList<FrankensteinEvent>(events);
	}

	/** Turns button presses and edited text fields into events while it is started. */
	public class Recorder implements AWTEventListener, ActionListener {
		private volatile boolean recording;

		/** Starts a recording afresh: the events of an earlier one are dropped. */
		public void start() {
			events.clear();
			recording = true;
		}

		public void stop() {
			recording = false;
		}

		/**
		 * A Swing button tells only its own listeners that it was pressed, never the AWT event
		 * listeners: the recorder listens to each button that the mouse or the focus reaches before
		 * the user presses it.
		 */
		public void eventDispatched(AWTEvent event) {
			Object source = event.getSource();
			if (source instanceof AbstractButton && !Arrays.asList(((AbstractButton) source).getActionListeners()).contains(this))
				((AbstractButton) source).addActionListener(this);
			if (recording && event.getID() == FocusEvent.FOCUS_LOST && source instanceof JTextComponent)
				add(new FrankensteinEvent("enterText", name((Component) source), ((JTextComponent) source).getText()));
		}

		public void actionPerformed(ActionEvent event) {
			if (recording)
				add(new FrankensteinEvent("clickButton", name((Component) event.getSource())));
		}

		private void add(FrankensteinEvent recorded) {
			events.add(recorded);
			for (RecordEventListener listener : new ArrayList<RecordEventListener>(listeners))
				listener.recorded(new ChangeEvent(PlaybackFrankensteinIntegration.this));
		}

		private String name(Component component) {
			if (component.getName() != null)
				return component.getName();
			return component instanceof AbstractButton ? ((AbstractButton) component).getText() : component.getClass().getSimpleName();
		}
	}

	/** The windows of the application under test; closing them throws nothing. */
	public interface Context {
		void close();
	}
}
