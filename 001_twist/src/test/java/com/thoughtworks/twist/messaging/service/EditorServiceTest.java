package com.thoughtworks.twist.messaging.service;

import static org.junit.Assert.assertEquals;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.execution.TwistLauncher;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.messaging.Acknowledgment;
import com.thoughtworks.twist.messaging.EditorConnection;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;
import com.thoughtworks.twist.messaging.event.ShutdownStrategy;
import com.thoughtworks.twist.messaging.service.editor.DefaultEditorService;
import com.thoughtworks.twist.messaging.service.remote.DefaultRemoteProcessService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The editor service and a runner in a thread of this JVM, talking over the loopback socket.
 */
public class EditorServiceTest {

	/**
	 * Test data sent to the runner: the events of a short run, and a runner failure after
	 * scenarioStart when broken.
	 */
	static class ShortRun implements Acknowledgment {
		private static final long serialVersionUID = 1L;
		private final boolean broken;

		ShortRun(boolean broken) {
			this.broken = broken;
		}

		public void execute(TestListener listener, EditorConnection editor) {
			listener.executionStart(new CollectionExecutionInfo(Arrays.asList("login")));
			listener.scenarioStart(new ScenarioExecutionInfo("/p/login.scn", 2), 10);
			// Thrown after scenarioStart, so a broken run sends no scenarioEnd and must still end
			// the execution.
			if (broken)
				throw new IllegalStateException("runner broke");
			listener.preconditionFixtureNotImplemented(new Fixture("App is up"));
			listener.lineStart(4, new LineContent("press login", "# press login", false));
			listener.methodNotFound(null, new ErrorInfo("no pressLogin()"));
			listener.lineEnd(4, new LineContent("press login", "# press login", false));
			listener.failCell(0, 1, 2, new ErrorInfo("cell"));
			listener.scenarioEnd("/p/login.scn", 20);
			listener.executionEnd(30);
		}

		public ShutdownStrategy shutdownStrategy() {
			return ShutdownStrategy.NONE;
		}
	}

	private List<String> run(boolean broken) throws Exception {
		final List<String> events = new ArrayList<String>();
		// Released by executionEnd, which both the normal and the broken run send.
		final CountDownLatch ended = new CountDownLatch(1);
		DefaultEditorService service = new DefaultEditorService();
		service.addTestListener((TestListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { TestListener.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						StringBuilder event = new StringBuilder(method.getName());
						// The proxy gets null args for methods without parameters.
						for (Object arg : args == null ? new Object[0] : args)
							event.append(' ').append(arg instanceof ErrorInfo ? ((ErrorInfo) arg).message() : arg);
						events.add(event.toString());
						if (method.getName().equals("executionEnd"))
							ended.countDown();
						return null;
					}
				}));
		// The runner runs in a thread of this JVM and connects to the port the service listens on.
		service.start(new TwistLauncher() {
			public void launch(final int port) {
				new Thread() {
					public void run() {
						new DefaultRemoteProcessService(port).start();
					}
				}.start();
			}
		}, new ShortRun(broken));
		// The wait is bounded and its result is not checked, so a lost executionEnd fails on the
		// list instead of hanging.
		ended.await(20, TimeUnit.SECONDS);
		return events;
	}

	@Test
	public void eventsOfTheRunnerReachTheListenersInOrderAndABrokenRunnerEndsTheExecution() throws Exception {
		// The scenario info prints as its path, "row" and the row number.
		assertEquals(Arrays.asList("executionStart", "scenarioStart /p/login.scn row 2 10", "preconditionFixtureNotImplemented App is up",
				"lineStart 4", "methodNotFound null no pressLogin()", "lineEnd 4", "failCell 0 1 2 cell", "scenarioEnd /p/login.scn 20",
				"executionEnd 30"), normalize(run(false)));

		List<String> broken = normalize(run(true));
		// The broken run reports the same message twice, then an executionEnd with a time that
		// normalize drops.
		assertEquals(Arrays.asList("executionStart", "scenarioStart /p/login.scn row 2 10",
				"errorInExecution The scenario runner stopped before the execution ended The scenario runner stopped before the execution ended",
				"executionEnd"), broken);
	}

	/**
	 * Drops the values whose text is not fixed: the run's info, line contents, the end time.
	 */
	private static List<String> normalize(List<String> events) {
		List<String> fixed = new ArrayList<String>();
		for (String event : events) {
			// Keeps the method name and one following number: "lineStart 4" plus line contents
			// gives "lineStart 4", and executionStart loses its info.
			if (event.startsWith("executionStart") || event.startsWith("line"))
				event = event.replaceAll("^(\\w+( \\d+)?).*", "$1");
			// Only the normal run's end time, 30, is fixed; any other is dropped.
			if (event.startsWith("executionEnd") && !event.equals("executionEnd 30"))
				event = "executionEnd";
			fixed.add(event);
		}
		return fixed;
	}
}
