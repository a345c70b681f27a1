/*
 * Stand-in for SWTBot's SWTBotStyledText, which no registry serves: reads a StyledText on the UI
 * thread.
 */
package org.eclipse.swtbot.swt.finder.widgets;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.custom.StyledText;

public class SWTBotStyledText {

	private final StyledText widget;

	public SWTBotStyledText(StyledText widget) {
		this.widget = widget;
	}

	public String getText() {
		AtomicReference<String> text = new AtomicReference<String>();
		widget.getDisplay().syncExec(() -> text.set(widget.getText()));
		return text.get();
	}
}
