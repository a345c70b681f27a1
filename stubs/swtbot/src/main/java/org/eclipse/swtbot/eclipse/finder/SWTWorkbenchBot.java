/*
 * Stand-in for SWTBot's SWTWorkbenchBot, which no registry serves: finds the views of the running
 * workbench by the name on their tab, on the UI thread. Written from the calls of the SWTBot driver.
 */
package org.eclipse.swtbot.eclipse.finder;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swtbot.eclipse.finder.widgets.SWTBotView;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SWTWorkbenchBot extends SWTBot {

	/**
	 * The open view whose tab shows the given name (the Console's title says more, "Console (No
	 * consoles ...)"); fails when no page shows such a view.
	 */
	public SWTBotView viewByTitle(String title) {
		AtomicReference<IViewReference> found = new AtomicReference<IViewReference>();
		display().syncExec(() -> {
			for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
				for (IWorkbenchPage page : window.getPages())
					for (IViewReference view : page.getViewReferences())
						if (found.get() == null && title.equals(view.getPartName()))
							found.set(view);
		});
		// Fails at once; SWTBot instead retries until its timeout, then throws
		// WidgetNotFoundException.
		if (found.get() == null)
			throw new IllegalStateException("Could not find a view titled " + title);
		return new SWTBotView(found.get());
	}
}
