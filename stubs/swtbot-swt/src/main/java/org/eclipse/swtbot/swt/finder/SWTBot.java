/*
 * Stand-in for SWTBot's SWTBot, which no registry serves: finds widgets under a parent control (or
 * in every shell of the display), on the UI thread. Written from the calls of the SWTBot driver.
 */
package org.eclipse.swtbot.swt.finder;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotStyledText;

public class SWTBot {

	private final Control parent;

	/** A bot that searches every shell of the display. */
	public SWTBot() {
		this(null);
	}

	/** A bot that searches the children of the given control. */
	public SWTBot(Control parent) {
		this.parent = parent;
	}

	/** The first StyledText under this bot's parent; fails when there is none. */
	public SWTBotStyledText styledText() {
		AtomicReference<StyledText> found = new AtomicReference<StyledText>();
		display().syncExec(() -> {
			Control[] roots = parent != null ? new Control[] { parent } : display().getShells();
			for (Control root : roots)
				if (found.get() == null)
					found.set(find(root));
		});
		// Searches once and throws IllegalStateException; SWTBot instead retries until its
		// timeout, then throws WidgetNotFoundException.
		if (found.get() == null)
			throw new IllegalStateException("Could not find a StyledText");
		return new SWTBotStyledText(found.get());
	}

	private StyledText find(Control control) {
		if (control instanceof StyledText && !control.isDisposed())
			return (StyledText) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				StyledText text = find(child);
				if (text != null)
					return text;
			}
		return null;
	}

	protected static Display display() {
		return Display.getDefault();
	}
}
