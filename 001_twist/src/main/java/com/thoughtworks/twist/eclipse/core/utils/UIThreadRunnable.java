package com.thoughtworks.twist.eclipse.core.utils;

import org.eclipse.swt.widgets.Display;

/**
 * Runs code on the SWT user-interface thread from any thread. Without a display argument the
 * default display (the workbench's) is used.
 */
public final class UIThreadRunnable {

	/**
	 * Code run on the UI thread for its effect.
	 */
	public interface VoidResult {
		void run();
	}

	/**
	 * Code run on the UI thread for the value it returns.
	 */
	public interface ObjectResult<T> {
		T run();
	}

	private UIThreadRunnable() {
	}

	/**
	 * Queues the code and returns at once.
	 */
	public static void asyncExec(final VoidResult toExecute) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				toExecute.run();
			}
		});
	}

	/**
	 * Runs the code on the default display's thread, waits for it and returns its result.
	 */
	public static <T> T syncExec(ObjectResult<T> toExecute) {
		return syncExec(Display.getDefault(), toExecute);
	}

	/**
	 * Runs the code on the display's thread, waits for it and returns its result. Called on that
	 * thread, the code runs directly.
	 */
	public static <T> T syncExec(Display display, final ObjectResult<T> toExecute) {
		// The anonymous runnable cannot assign a local variable, so the result goes through a
		// one-element array.
		final Object[] result = new Object[1];
		// syncExec blocks until the runnable has run, so result[0] is set by the time it is read
		// below.
		display.syncExec(new Runnable() {
			public void run() {
				result[0] = toExecute.run();
			}
		});
		// The cast holds: result[0] is only ever set from toExecute.run(), which returns T.
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

}
