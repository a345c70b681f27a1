/*
 * Stand-in for SWTBot's SWTBotView, which no registry serves: shows a workbench view and gives a
 * bot for its widgets, on the UI thread.
 */
package org.eclipse.swtbot.eclipse.finder.widgets;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.WorkbenchPartReference;

public class SWTBotView {

	private final IViewReference view;

	public SWTBotView(IViewReference view) {
		this.view = view;
	}

	/** Brings the view to the front of its page. */
	public void show() {
		Display.getDefault().syncExec(() -> {
			try {
				view.getPage().showView(view.getId(), view.getSecondaryId(), org.eclipse.ui.IWorkbenchPage.VIEW_ACTIVATE);
			} catch (PartInitException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * A bot that searches the widgets of this view: the control of its part, read through the
	 * workbench's part reference, so that no class of the e4 model is needed where the driver is
	 * loaded from the project's class path.
	 */
	public SWTBot bot() {
		AtomicReference<Control> control = new AtomicReference<Control>();
		Display.getDefault().syncExec(() -> {
			view.getView(true);
			control.set(((WorkbenchPartReference) view).getPane().getControl());
		});
		return new SWTBot(control.get());
	}
}
