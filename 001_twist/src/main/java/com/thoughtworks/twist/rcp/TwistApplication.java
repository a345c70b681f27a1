package com.thoughtworks.twist.rcp;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Starts the Twist workbench: the IDE workbench opening in the Twist perspective.
 */
public class TwistApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new TwistWorkbenchAdvisor());
			// A workbench closed for a restart returns EXIT_RESTART so the platform relaunches;
			// any other code exits normally.
			return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			// The workbench is closed on its UI thread, and syncExec waits until that is done.
			display.syncExec(() -> PlatformUI.getWorkbench().close());
		}
	}
}
