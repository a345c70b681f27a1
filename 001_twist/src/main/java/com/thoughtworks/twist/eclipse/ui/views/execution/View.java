/*
 * Contract for an execution view: it receives a driver, is rebuilt and updated from suite results,
 * is refreshed, and is given the final status.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

public interface View {
    /**
     * Every method does nothing, so this can be used where no view exists.
     */
    View NONE = new View() {
		public void done(ExecutionStatus success) {}
		public void refresh() {}
		public void reinitializeUIComponents(SuiteExecutionResult results) {}
		public void setDriver(ExecutionViewDriver listener) {}
		public void updateProgress(SuiteExecutionResult results) {}
    };
    
	void setDriver(ExecutionViewDriver testPageDriver);
    void reinitializeUIComponents(SuiteExecutionResult results);
    void refresh();
    void updateProgress(SuiteExecutionResult results);
    void done(ExecutionStatus success);
}
