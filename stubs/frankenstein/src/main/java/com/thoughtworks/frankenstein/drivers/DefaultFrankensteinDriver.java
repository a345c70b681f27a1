/*
 * Stand-in for the Frankenstein library's DefaultFrankensteinDriver, which no registry serves:
 * replays recorded lines (clickButton, enterText) on the named components of the application that
 * its integration started.
 */
package com.thoughtworks.frankenstein.drivers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.thoughtworks.frankenstein.application.PlaybackFrankensteinIntegration;

public class DefaultFrankensteinDriver {

	protected final PlaybackFrankensteinIntegration frankensteinIntegration;

	public DefaultFrankensteinDriver(PlaybackFrankensteinIntegration frankensteinIntegration, String[] args) {
		this.frankensteinIntegration = frankensteinIntegration;
	}

	public void clickButton(String name) throws Exception {
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(name)).doClick());
	}

	public void enterText(String name, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> ((JTextComponent) find(name)).setText(text));
	}

	private Component find(String name) {
		for (Window window : Window.getWindows()) {
			Component found = find(window, name);
			if (found != null)
				return found;
		}
		throw new IllegalArgumentException("No component named " + name);
	}

	private Component find(Component component, String name) {
		if (name.equals(component.getName())
				|| (component instanceof AbstractButton && name.equals(((AbstractButton) component).getText())))
			return component;
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents()) {
				Component found = find(child, name);
				if (found != null)
					return found;
			}
		return null;
	}
}
