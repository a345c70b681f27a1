package com.thoughtworks.twist.eclipse.ui.views.stacktrace;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jdt.debug.core.IJavaExceptionBreakpoint;
import org.eclipse.jdt.debug.core.JDIDebugModel;

/**
 * Sets a Java exception breakpoint on the exception a stack trace line names, e.g.
 * "Caused by: java.io.IOException" or "java.lang.RuntimeException: java.io.IOException" (the last
 * one named).
 */
public class ExceptionBreakpoint {

	private final String exceptionName;

	public ExceptionBreakpoint(String stackTraceLine) {
		String line = stackTraceLine.trim();
		// The default is the last word of the line, used when no part separated by ": " qualifies.
		String name = line.substring(line.lastIndexOf(' ') + 1);
		// Each part without spaces counts as a name and the last one wins. For example, "Caused
		// by: java.io.IOException: disk full" gives java.io.IOException.
		for (String part : line.split(": ")) {
			part = part.trim();
			if (part.length() > 0 && part.indexOf(' ') < 0) {
				name = part;
			}
		}
		exceptionName = name;
	}

	/**
	 * Suspends on caught and uncaught throws; nothing is added when the workspace already has a
	 * breakpoint on that exception.
	 */
	public void open() throws CoreException {
		// Only breakpoints of the Java debug model are checked for a match.
		for (IBreakpoint breakpoint : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(JDIDebugModel.getPluginIdentifier())) {
			if (breakpoint instanceof IJavaExceptionBreakpoint
					&& exceptionName.equals(((IJavaExceptionBreakpoint) breakpoint).getTypeName())) {
				return;
			}
		}
		// Set on the workspace root, so the breakpoint belongs to no single file. It is registered
		// with the breakpoint manager at once, with no extra attributes.
		JDIDebugModel.createExceptionBreakpoint(ResourcesPlugin.getWorkspace().getRoot(), exceptionName, true, true,
				false, true, null);
	}
}
