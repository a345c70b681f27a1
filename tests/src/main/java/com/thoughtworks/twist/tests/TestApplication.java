package com.thoughtworks.twist.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.thoughtworks.twist.rcp.TwistWorkbenchAdvisor;

/**
 * Starts the workbench with the real TwistWorkbenchAdvisor, runs every *Test class of this fragment
 * on the UI thread once it has started, closes it and prints "N passed, N failed".
 */
public class TestApplication implements IApplication {

	private Result result;

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new TwistWorkbenchAdvisor() {
				@Override
				public void postStartup() {
					super.postStartup();
					closeUnansweredDialogs(display, new HashSet<Shell>());
					display.asyncExec(() -> {
						try {
							result = new JUnitCore().run(testClasses());
						} finally {
							PlatformUI.getWorkbench().close();
						}
					});
				}
			});
		} finally {
			display.dispose();
		}
		if (result == null) {
			System.out.println("0 passed, 1 failed: the tests did not run");
			return 1;
		}
		for (Failure failure : result.getFailures())
			System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
		int failed = result.getFailureCount();
		System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
		return failed == 0 && result.getRunCount() > 0 ? EXIT_OK : Integer.valueOf(1);
	}

	/**
	 * Closes, as a user would, a dialog that no test answers, such as the notice of the startup
	 * license check, once it has stayed open for a while, so that it does not hold the tests.
	 */
	private static void closeUnansweredDialogs(Display display, Set<Shell> open) {
		display.timerExec(5000, () -> {
			Set<Shell> still = new HashSet<Shell>();
			try {
				for (Shell shell : display.getShells()) {
					if (shell.isDisposed())
						continue; // closed along with a shell closed before it
					if (shell.isVisible() && !isWorkbenchWindow(shell) && !open.add(shell)) {
						System.out.println("Closing unanswered dialog: " + shell.getText());
						shell.close();
					} else if (shell.isVisible()) {
						still.add(shell);
					}
				}
			} finally {
				// an error of one dialog's close listeners must not leave the next dialogs open
				open.retainAll(still);
				closeUnansweredDialogs(display, open);
			}
		});
	}

	private static boolean isWorkbenchWindow(Shell shell) {
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
			if (window.getShell() == shell)
				return true;
		return false;
	}

	private Class<?>[] testClasses() {
		Bundle bundle = FrameworkUtil.getBundle(TestApplication.class);
		List<Class<?>> classes = new ArrayList<>();
		// -Dtwist.tests=REGEX runs only the classes whose name matches it.
		String only = System.getProperty("twist.tests", ".*");
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
			if (!name.matches(only))
				continue;
			try {
				classes.add(bundle.loadClass(name));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return classes.toArray(new Class<?>[0]);
	}

	public void stop() {
	}
}
