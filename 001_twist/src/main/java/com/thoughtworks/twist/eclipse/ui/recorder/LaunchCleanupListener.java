/*
 * A test listener that, when a scenario run ends, schedules a background job to stop any
 * unterminated launch of one specific launch configuration type. The job starts after a
 * five-second delay and handles each matching launch in turn. It terminates the launch, then polls
 * once a second until the launch reports termination or about five seconds pass. A launch still
 * running after that raises an exception, and the job prints it and returns a cancel status.
 */
package com.thoughtworks.twist.eclipse.ui.recorder;

import com.thoughtworks.twist.core.execution.DefaultTestListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;

public class LaunchCleanupListener extends DefaultTestListener {
	private static final String COM_THOUGHTWORKS_TIDE_ECLIPSE_UI_LAUNCH_OLD_SCENARIO_LAUNCH_CONFIGURATION_TYPE = "com.thoughtworks.twist.eclipse.ui.launch.oldScenarioLaunchConfigurationType";
	private static final long serialVersionUID = -7248922840156235939L;
	private static final int LAUNCH_KILL_TIMEOUT = 5000;
	private static final int FIVE_SECONDS = 5000;

	@Override
	public void executionEnd(long currentTimeMilliseconds) {
		cleanupLaunch();
	}
	
	private void killTwistLaunch() {
		try {
			// The label lets the polling loop skip straight to the next launch once the current
			// one has stopped.
			launches: for(ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
				if(!launch.isTerminated() && launch.getLaunchConfiguration().getType().getIdentifier().equals(COM_THOUGHTWORKS_TIDE_ECLIPSE_UI_LAUNCH_OLD_SCENARIO_LAUNCH_CONFIGURATION_TYPE)) {
					launch.terminate();
					// Example: terminate at time t gives a deadline of t+5000, so the launch is
					// checked at about t, t+1000, …, t+5000 before the timeout exception is
					// thrown.
					long timeout = System.currentTimeMillis() + LAUNCH_KILL_TIMEOUT;
					do{
						if (launch.isTerminated())
							continue launches;
						Thread.sleep(1000);
					}while(System.currentTimeMillis() <= timeout);
					
					throw new RuntimeException("Timed out waiting for " + launch + " to stop.");
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	

	private void cleanupLaunch() {
		Job cleanupJob = new Job("Recorder Cleanup Job") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					killTwistLaunch();
				} catch (Exception e) {
					e.printStackTrace();
					return Status.CANCEL_STATUS;
				} finally {
					// done runs on both the success and the failure path, and only when the job
					// framework supplied a monitor.
					if (monitor != null)
						monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		// The job runs five seconds after scheduling, not at once.
		cleanupJob.schedule(FIVE_SECONDS);
	}
}
