/*
 * Launches scenarios one at a time through a shared mutex. Each request becomes a background Job
 * that acquires the mutex and then hands off to an IExecutor, which starts the Eclipse launch in a
 * UI job. The mutex is released at execution end, on cancellation, or by a 5-second timer.
 * executionStart cancels that timer, so a run that has started holds the mutex until executionEnd.
 * getInstance lazily builds one shared instance with the real executor; getTestInstance builds
 * separate ones with injected collaborators.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.execution.DefaultMutex;
import com.thoughtworks.twist.core.execution.DefaultTestListener;
import com.thoughtworks.twist.core.execution.Mutex;
import com.thoughtworks.twist.eclipse.core.projectsetup.JavaLaunchConfigurationFactory;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverFacade;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.ui.progress.UIJob;

public class SingletonLauncher extends DefaultTestListener {
    private static SingletonLauncher instance;
    private final IExecutor executor;
    private final Mutex mutex;
    /**
     * A new timer replaces this field on every launch, and the listener callbacks cancel it.
     */
    private Timer timer;

    private SingletonLauncher(IExecutor launcher, Mutex mutex) {
        this.executor = launcher;
        this.mutex = mutex;
    }

    public static SingletonLauncher getInstance() {
        if (instance == null) {
            instance = new SingletonLauncher(new Executor(), new DefaultMutex());
        }
        return instance;
    }

    /**
     * Returns a new instance each call; it is not stored in the shared field.
     */
    public static SingletonLauncher getTestInstance(IExecutor launcher, Mutex mutex) {
        return new SingletonLauncher(launcher, mutex);
    }

    @Override
    public void executionStart(CollectionExecutionInfo scenariosInfo) {
        // Cancelling the fallback timer keeps the mutex held until executionEnd releases it.
        timer.cancel();
    }

    @Override
    public void executionEnd(long currentTimeMilliseconds) {
        release();
    }

    /**
     * Frees the mutex and stops the timer, so the timer cannot release it a second time later.
     */
    private void release() {
        mutex.release();
        timer.cancel();
    }

    public static final class Executor implements IExecutor {

        public void launch(final IProject project, final File[] scenarios, final String launchMode, final Map<String, String> launchConfig) {
            // A UIJob is used so DebugUITools.launch runs on the UI thread.
            new UIJob("Executing scenario(s)...") {
                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    try {
                        TwistDriverFacade driver = TwistProjectProperties.forProject(project).driver();
                        // Without a configured driver, a plain Java launch configuration is built
                        // from the map and files. Otherwise the driver supplies the configuration.
                        if (driver == null) {
                            DebugUITools.launch(new JavaLaunchConfigurationFactory().create(project, launchConfig, scenarios), launchMode);
                        } else {
                            DebugUITools.launch(driver.getConfiguration(project, launchConfig, scenarios), launchMode);
                        }
                        return Status.OK_STATUS;
                    } catch (Exception e) {
                        // Any launch failure is rethrown unchecked from the UI job.
                        throw new RuntimeException(e);
                    } finally {
                        if (monitor != null) {
                            monitor.done();
                        }
                    }
                }
            }.schedule();
        }
    }

    /**
     * The seam between waiting for the mutex and actually launching, so tests can pass their own
     * executor to getTestInstance.
     */
    public interface IExecutor {
        public void launch(IProject project, File[] scenarios, String launchMode, Map<String, String> launchConfig);
    }
    
    public void launch(final IProject project, final File[] files, final String launchMode, final IProgressMonitor monitor, final Map<String, String> launchConfig) {
        // Runs in a Job so that blocking on the mutex ties up a worker thread, not the caller.
        // Cancellation is checked on the job's own monitor.
        new Job("Waiting to launch...") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                _launch(project, files, launchMode, monitor, launchConfig);
                return Status.OK_STATUS;
            }
        }.schedule();
    }
    
    private void _launch(final IProject project, final File[] files, final String launchMode, final IProgressMonitor monitor, final Map<String, String> launchConfig) {
        // Blocks until the previous launch releases the mutex.
        mutex.acquire();
        timer = new Timer();
        // Fallback release after 5000 ms from the timer's thread, in case executionStart is never
        // called.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mutex.release();
            }
        }, 5000);
        // If the job was cancelled while waiting, the mutex and timer are released immediately and
        // nothing is launched.
        if (monitor.isCanceled()) {
            release();
        } else {
            executor.launch(project, files, launchMode, launchConfig);
        }
    }

    /**
     * Wraps a single launch_style value in a map, so "multiple-scenarios" becomes
     * {launch_style=multiple-scenarios}.
     */
    public void launch(final IProject project, final File[] files, final String launchMode, final IProgressMonitor monitor, final String launchConfig) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("launch_style", launchConfig);
        launch(project, files, launchMode, monitor, hashMap);
    }
}
