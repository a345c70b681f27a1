/*
 * Decides from the text of one stack-trace line which navigator opens it, testing in a fixed
 * order: exception lines, table-driven scenario rows, plain scenario lines, then Java or Groovy
 * frames; a line matching none of them is ignored.
 */
package com.thoughtworks.twist.eclipse.ui.views.stacktrace;

import org.eclipse.core.runtime.CoreException;

public class StackTraceUtils {

	public void open(String line) throws CoreException {
		// Order matters: a table-driven line also matches the plain scenario pattern, so it must
		// be tested first.
		if (isAnException(line))
			new ExceptionBreakpoint(line).open();
		else if (belongsToATableDrivenScenario(line))
			new TableDrivenScenarioNavigator(line).open();
		else if (belongsToAScenario(line))
			new ScenarioNavigator(line).open();
		else if (belongsToAJavaOrGroovyFile(line))
			new StackTraceNavigator(line).open();
	}

	private boolean belongsToAScenario(String line) {
		return line.matches(".*\\.scn:\\d+.*");
	}
	
	private boolean belongsToATableDrivenScenario(String line) {
		// The scenario line number here may have one or more digits.
		return line.matches(".*\\.scn:\\d+: Failed for row number \\d+.*");
	}

	private boolean belongsToAJavaOrGroovyFile(String line) {
		if (line.matches(".*\\.java:\\d+\\).*") || line.matches(".*\\.groovy:\\d+\\).*"))
			return true;
		return false;
	}

	private boolean isAnException(String line) {
		if (line.matches(".*Exception: .*Exception") || line.matches(".*Caused by: .*Exception"))
			return true;
		return false;
	}
}
