/*
 * Stand-in for SWTBot's SWTBotView, which no registry serves: shows a workbench view and gives a
 * bot for its widgets, on the UI thread.
 */
package org.eclipse.swtbot.eclipse.finder.widgets;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PartInitException;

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

	/** A bot that searches the widgets of this view. */
	public SWTBot bot() {
		AtomicReference<Control> control = new AtomicReference<Control>();
		Display.getDefault().syncExec(() -> {
			IViewPart part = view.getView(true);
			control.set((Control) part.getSite().getService(MPart.class).getWidget());
		});
		return new SWTBot(control.get());
	}
}
