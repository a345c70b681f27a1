package com.thoughtworks.twist.messaging.service.editor;

import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.HybridExecutionListener;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.execution.TwistLauncher;
import com.thoughtworks.twist.core.execution.hybrid.HybridExecutionStepResults;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.messaging.Acknowledgment;
import com.thoughtworks.twist.messaging.event.RecordingEvent;
import com.thoughtworks.twist.messaging.event.TestEvent;
import com.thoughtworks.twist.recorder.RecordingListener;
import com.thoughtworks.twist.recorder.core.ScriptLineModificationStrategy;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The editor service over a socket of the loopback interface. A thread of its own accepts the one
 * runner, sends it the acknowledgment and hands each event that comes back to the listeners in
 * the order they were added; a runner's request for a manual (hybrid) step, sent as the name of the
 * HybridExecutionListener method, goes to the hybrid listeners, whose answer goes back. The events of
 * a recording runner go to the recording listeners; the IDE's recording commands go to the runner
 * by name, and to the recording listeners as well. A runner that goes away before the run ends is
 * reported to the listeners as an error in the execution, followed by the end of the execution.
 */
public class DefaultEditorService implements EditorServiceLauncher {
	private static final Logger LOG = LoggerFactory.getLogger(DefaultEditorService.class);

	/**
	 * Copy-on-write lists, because IDE threads may add listeners while the service thread
	 * iterates. Each iteration sees a snapshot.
	 */
	private final List<TestListener> testListeners = new CopyOnWriteArrayList<TestListener>();
	private final List<HybridExecutionListener> hybridListeners = new CopyOnWriteArrayList<HybridExecutionListener>();
	private final List<RecordingListener> recordingListeners = new CopyOnWriteArrayList<RecordingListener>();
	/**
	 * Set by the service thread once the acknowledgment is out; null before a runner connects.
	 * Read and written under this object's lock.
	 */
	private ObjectOutputStream toRunner;

	public void addTestListener(TestListener listener) {
		testListeners.add(listener);
	}

	public void addHybridExecutionListener(HybridExecutionListener listener) {
		hybridListeners.add(listener);
	}

	public void addRecordingListener(RecordingListener listener) {
		recordingListeners.add(listener);
	}

	/**
	 * The IDE's listeners hear the command first. With no runner connected they have been called
	 * already when IllegalStateException follows.
	 */
	public void recordingStarted(ScriptLineModificationStrategy scriptLineModificationStrategy, ListItem listItem, int lineNumber) {
		for (RecordingListener listener : recordingListeners) {
			listener.recordingStarted(scriptLineModificationStrategy, listItem, lineNumber);
		}
		sendToRunner("recordingStarted");
	}

	public void recordingCompleted() {
		for (RecordingListener listener : recordingListeners) {
			listener.recordingCompleted();
		}
		sendToRunner("recordingCompleted");
	}

	public void abortRecording() {
		for (RecordingListener listener : recordingListeners) {
			listener.abortRecording();
		}
		sendToRunner("abortRecording");
	}

	public void sendHybridExecutionResults(HybridExecutionStepResults results) {
		sendToRunner(results);
	}

	private void sendToRunner(Object message) {
		ObjectOutputStream out;
		// This lock only guards the reference.
		synchronized (this) {
			out = toRunner;
		}
		if (out == null)
			throw new IllegalStateException("No scenario runner is connected");
		try {
			// Writes lock on the stream, so commands and hybrid answers from different threads
			// don't interleave.
			synchronized (out) {
				out.writeObject(message);
				out.flush();
			}
		} catch (IOException e) {
			// IOException is wrapped unchecked for the IDE's caller.
			throw new RuntimeException("Could not send " + message + " to the scenario runner", e);
		}
	}

	public void start(TwistLauncher launcher, final Acknowledgment acknowledgment) {
		final ServerSocket server;
		try {
			// Port 0 picks any free port. A backlog of 1 suits the one runner, and the loopback
			// address keeps other hosts out.
			server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new RuntimeException("Could not open a port for the scenario runner", e);
		}
		// The socket is bound already, so the port the launcher gets is listening before the
		// runner starts.
		Thread thread = new Thread("Twist editor service on port " + server.getLocalPort()) {
			@Override
			public void run() {
				serve(server, acknowledgment);
			}
		};
		// Daemon, so a runner that never connects doesn't keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		launcher.launch(server.getLocalPort());
	}

	private void serve(ServerSocket server, Acknowledgment acknowledgment) {
		boolean ended = false;
		Socket socket = null;
		try {
			socket = server.accept();
			// Closed after the first accept, so no second runner connects.
			server.close();
			// The output stream and acknowledgment go out before the input stream is made.
			// ObjectInputStream's constructor blocks for the peer's header, and the other order
			// could leave both ends waiting.
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(acknowledgment);
			out.flush();
			// Published only after the acknowledgment, so no command reaches the runner ahead of
			// it.
			synchronized (this) {
				toRunner = out;
			}
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			while (!ended) {
				Object message = in.readObject();
				if (message instanceof TestEvent) {
					dispatch((TestEvent) message);
					// Reading stops once executionEnd has been delivered.
					ended = TestEvent.EXECUTION_END.equals(((TestEvent) message).name());
				} else if (message instanceof RecordingEvent) {
					dispatchRecording((RecordingEvent) message);
				} else {
					// Anything else is taken as a hybrid request by its string form.
					dispatchHybrid(String.valueOf(message));
				}
			}
		} catch (EOFException e) {
			LOG.debug("The scenario runner closed the connection", e);
		} catch (IOException e) {
			LOG.warn("Lost the connection to the scenario runner", e);
		} catch (ClassNotFoundException e) {
			LOG.error("The scenario runner sent an event of an unknown class", e);
		} finally {
			closeQuietly(server);
			closeQuietly(socket);
		}
		// Covers a runner that closed, a lost connection or an unknown class before executionEnd.
		// The listeners still get an end, timed by the editor's clock.
		if (!ended) {
			String message = "The scenario runner stopped before the execution ended";
			dispatch(new TestEvent("errorInExecution", message, new ErrorInfo(message)));
			dispatch(new TestEvent(TestEvent.EXECUTION_END, System.currentTimeMillis()));
		}
	}

	/**
	 * A listener that throws does not keep the event from the others.
	 */
	private void dispatch(TestEvent event) {
		for (TestListener listener : testListeners) {
			try {
				event.deliverTo(listener);
			} catch (RuntimeException e) {
				LOG.error("A test listener failed on " + event, e);
			}
		}
	}

	private void dispatchRecording(RecordingEvent event) {
		for (RecordingListener listener : recordingListeners) {
			try {
				event.deliverTo(listener);
			} catch (RuntimeException e) {
				LOG.error("A recording listener failed on " + event, e);
			}
		}
	}

	/**
	 * An unknown request is logged once per hybrid listener; with no listeners nothing happens.
	 */
	private void dispatchHybrid(String request) {
		for (HybridExecutionListener listener : hybridListeners) {
			if (request.equals("readyForHybridStep")) {
				listener.readyForHybridStep();
			} else if (request.equals("hybridStepCompleted")) {
				listener.hybridStepCompleted();
			} else if (request.equals("hybridStepAborted")) {
				listener.hybridStepAborted();
			} else if (request.equals("readyForHybridPreconditionStep")) {
				listener.readyForHybridPreconditionStep();
			} else if (request.equals("hybridPreconditionStepCompleted")) {
				listener.hybridPreconditionStepCompleted();
			} else {
				LOG.error("Unknown request from the scenario runner: {}", request);
			}
		}
	}

	/**
	 * A failed close is only logged at debug level.
	 */
	private static void closeQuietly(java.io.Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
			LOG.debug("Could not close", e);
		}
	}
}
